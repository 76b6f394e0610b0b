// Stand-in for the SDK's JCE provider "MSSP": BouncyCastle's services plus the SM2 names the code asks for.
package cn.org.bjca.mssp.msspjce.jce.provider;

import java.security.InvalidAlgorithmParameterException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import org.bouncycastle.jcajce.provider.asymmetric.ec.KeyPairGeneratorSpi;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class MSSPProvider extends Provider {

	public MSSPProvider() {
		super("MSSP", 1.0, "BouncyCastle services with SM2 names");
		putAll(new BouncyCastleProvider());
		put("Alg.Alias.KeyFactory.SM2", "EC");
		put("Alg.Alias.Signature.SM2", "SM3WITHSM2");
		put("KeyPairGenerator.SM2", SM2KeyPairGenerator.class.getName());
	}

	/** SM2 key pairs are always on sm2p256v1, whatever key length is asked for. */
	public static class SM2KeyPairGenerator extends KeyPairGeneratorSpi.EC {
		@Override
		public void initialize(int strength, SecureRandom random) {
			try {
				initialize(new ECGenParameterSpec("sm2p256v1"), random);
			} catch (InvalidAlgorithmParameterException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
