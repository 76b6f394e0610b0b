/*
 * Produces a signature on the device without a server, checks it against the stored certificate
 * and saves a record of it to external storage. doInBackground picks a stored key id from the
 * algorithm and sign type and loads the matching certificate. It then derives the base64 hash of
 * the text, or takes the text itself as the hash, has CertUtils produce the signature, and
 * verifies it with SM2 or with an RSA check built from packDigestInfo and pkcs1EncodingForSign.
 * The cert, hashData, signature and errMsg fields carry the outcome to onPostExecute, which sets
 * an activity result and finishes, so the context must be an Activity.
 */
package cn.org.bjca.signet.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import cn.org.bjca.mssp.clientalg.util.ByteArrayUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.msspjce.jcajce.provider.asymmetric.util.SM2Util;
import cn.org.bjca.signet.BJCASignetInfo;
import cn.org.bjca.signet.DeviceStore;
import cn.org.bjca.signet.RequestCode;
import cn.org.bjca.signet.helper.bean.OfflineSignStoreBean;
import cn.org.bjca.signet.helper.utils.CertUtils;
import cn.org.bjca.signet.helper.utils.DialogUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;

public class OfflineSignTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Built in doInBackground from algorithm, sign type and msspID; the certificate is stored
     * under the same key with KEY_OFFLINE replaced by CERT_OFFLINE.
     */
    private String keyId;

    private String cert;

    /**
     * Base64 digest used for verification and storage; when dataType is HASH it is the caller's
     * text unchanged.
     */
    private String hashData;

    private String signature;

    private String algoPolicy;

    private String hashPolicy;

    private String signType;

    private String dataType;

    private String text;

    private String msspID;

    private String errMsg;

    private Context context;

    private ProgressDialog pDialog;

    private String userPin;

    private OfflineSignTask() {
    }

    public OfflineSignTask(Context context, String msspID, String algoPolicy, String hashPolicy, String signType, String dataType, String text, String userPin) {
        this.context = context;
        this.msspID = msspID;
        this.algoPolicy = algoPolicy;
        this.signType = signType;
        this.dataType = dataType;
        this.text = text;
        this.hashPolicy = hashPolicy;
        this.userPin = userPin;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = DialogUtils.showProcessDialog(context, "请稍候...");
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Certificate signCert;
        // Any algoPolicy other than RSA selects the SM2 keys, and any signType other than AUTH
        // selects the sign keys; for example RSA with SIGN and msspID u1 gives
        // KEY_OFFLINE_SIGN_RSAu1.
        if (algoPolicy.equalsIgnoreCase("RSA")) {
            if (signType.equalsIgnoreCase("AUTH")) {
                keyId = "KEY_OFFLINE_LOGIN_RSA" + msspID;
            } else {
                keyId = "KEY_OFFLINE_SIGN_RSA" + msspID;
            }
        } else {
            if (signType.equalsIgnoreCase("AUTH")) {
                keyId = "KEY_OFFLINE_LOGIN_SM2" + msspID;
            } else {
                keyId = "KEY_OFFLINE_SIGN_SM2" + msspID;
            }
        }

        // 获取证书
        cert = DeviceStore.getCipherInfo(context, keyId.replace("KEY_OFFLINE", "CERT_OFFLINE"));

        try {
            // The certificate is parsed with the MSSP provider; a missing provider or malformed
            // data ends the task with that exception's message.
            signCert = CertificateFactory.getInstance("X509", "MSSP").generateCertificate(new ByteArrayInputStream(StringUtils.base64Decode(cert)));
        } catch (CertificateException e1) {
            e1.printStackTrace();
            errMsg = e1.getMessage();
            return false;
        } catch (NoSuchProviderException e1) {
            e1.printStackTrace();
            errMsg = e1.getMessage();
            return false;
        }

        if (dataType.equalsIgnoreCase("HASH")) {
            hashData = text;
        } else {
            try {
                if (hashPolicy.equalsIgnoreCase("SM3")) {
                    // For SM3 the digest also takes in the public key point from the certificate,
                    // so it differs from a plain SM3 of the text; any other policy name goes to
                    // CipherUtil.hash.
                    hashData = StringUtils.base64Encode(SM2Util.SM3ForSignature(text.getBytes("utf-8"), SEMSM2Util.getPoint(signCert.getPublicKey())));
                } else {
                    hashData = StringUtils.base64Encode(CipherUtil.hash(hashPolicy, text.getBytes("utf-8")));
                }
            } catch (Exception e) {
                e.printStackTrace();
                errMsg = e.getMessage();
                return false;
            }
        }

        //做签名
        try {
            // The signer is given the raw text and the policies, not hashData.
            signature = CertUtils.genOfflineSign(context, text, algoPolicy, hashPolicy, signType, userPin, keyId);
            //验签
            if (keyId.contains("SM2")) {
                if (!SEMSM2Util.verify(signCert.getPublicKey(), StringUtils.base64Decode(signature),
                        StringUtils.base64Decode(hashData))) {
                    errMsg = "verify error";
                    return false;
                }
            } else if (keyId.contains("RSA")) {
                RSAPublicKey rsapub = (RSAPublicKey) signCert.getPublicKey();
                BigInteger n = rsapub.getModulus();
                BigInteger s = EncodeUtil.byteArray2BigInteger(StringUtils.base64Decode(signature));
                BigInteger e = BigInteger.valueOf(65537);
                // The RSA public operation raises the signature to 65537 mod n to recover the
                // padded block, written out at the modulus byte length, for example 256 bytes for
                // a 2048-bit key.
                BigInteger m = s.modPow(e, n);
                byte[] mb = EncodeUtil.bigInteger2ByteArray(m, (n.bitLength() + 7) / 8);
                // The expected block is rebuilt from hashData by adding the digest prefix and
                // padding to the key size, then compared byte for byte.
                byte[] tbs2 = pkcs1EncodingForSign(packDigestInfo(this.hashPolicy, StringUtils.base64Decode(hashData)), n.bitLength());
                if (!ByteArrayUtil.equalValue(mb, tbs2)) {
                    errMsg = "verify error";
                    return false;
                }
            }
        } catch (Exception e) {
            // Cleared so that no partial signature stays in the field after an exception.
            signature = "";
            e.printStackTrace();
            errMsg = e.getMessage();
            return false;
        }

        OfflineSignStoreBean bean = new OfflineSignStoreBean();
        bean.setAlgoPolicy(algoPolicy);
        bean.setHash(hashData);
        bean.setHashPolicy(hashPolicy);
        bean.setSignatrue(signature);
        bean.setSignCert(cert);
        bean.setSignDate((new Date()).getTime());

        //save
        String appId = DeviceStore.getCipherInfo(context, "KEY_APP_ID");

        String beanJson = JSONUtils.Object2JSON(bean);
        // The record goes into a folder for the app id and the first nine characters of msspID, in
        // a file named by the sign time in milliseconds. msspID needs at least nine characters,
        // and only the file is created, so the folders must already exist or the write below
        // fails.
        File signFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + BJCASignetInfo.ParamConst.OFFLINE_SIGN_CACHE_FOLDER + "/" + appId + "/" + msspID.substring(0, 9) + "/" + bean.getSignDate() + ".txt");
        try {
            signFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(signFile);
            fos.write(beanJson.getBytes("utf-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            errMsg = e.getMessage();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        DialogUtils.closeProcessDialog(pDialog);
        if (result) {
            Intent intent = new Intent();
            intent.putExtra("OFFLINE_USER_CERT", cert);
            intent.putExtra("OFFLINE_HASH_POLICY", hashPolicy);
            intent.putExtra("OFFLINE_HASH_DATA", hashData);
            intent.putExtra("OFFLINE_SIGNATURE", signature);
            intent.putExtra("OFFLINE_TEXT", text);
            // "0000" marks success; every failure path below reports "E0001" with errMsg.
            intent.putExtra("resultCode", "0000");
            intent.putExtra("errMsg", "操作成功");
            intent.putExtra("requestCode", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
            ((Activity) context).setResult(RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN, intent);
            ((Activity) context).finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("resultCode", "E0001");
            intent.putExtra("errMsg", errMsg);
            intent.putExtra("requestCode", RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN);
            ((Activity) context).setResult(RequestCode.RESQ_REQ_OFFLINE_SINGLESIGN, intent);
            ((Activity) context).finish();
        }

        super.onPostExecute(result);
    }

    /**
     * Returns the digest with its algorithm prefix. A bare SHA1 digest of 20 bytes gets a 15-byte
     * prefix, making 35 bytes, and a bare SHA256 digest of 32 bytes gets a 19-byte prefix, making
     * 51 bytes. Inputs already 35 or 51 bytes long pass through unchanged; any other length or
     * algorithm throws.
     */
    private byte[] packDigestInfo(String hashAlgo, byte[] source) {
        byte[] algorithmIdentifier = null;
        byte[] ret = null;
        // SHA1
        if (hashAlgo.equalsIgnoreCase("sha1")) {
            if (source.length == 0x14) // 20字节必须是摘要数据
            {
                algorithmIdentifier = EncodeUtil.bigInteger2ByteArray(new BigInteger("3021300906052b0e03021a05000414",
                        16));
                ret = new byte[35];
                System.arraycopy(algorithmIdentifier, 0, ret, 0, 15);
                System.arraycopy(source, 0, ret, 15, 20);
            } else if (source.length == (15 + 0x14)) {
                ret = source;
            } else {
                throw new RuntimeException("hash length error,length=" + source.length);
            }
        } else if (hashAlgo.equalsIgnoreCase("sha256")) {
            if (source.length == 0x20) // 摘要
            {
                algorithmIdentifier = EncodeUtil.bigInteger2ByteArray(new BigInteger("3031300d060960864801650304020105000420",
                        16));

                ret = new byte[51];
                System.arraycopy(algorithmIdentifier, 0, ret, 0, 19);
                System.arraycopy(source, 0, ret, 19, 32);
            } else if (source.length == (0x20 + 19)) // 摘要信息
            {
                ret = source;
            } else {
                throw new RuntimeException("hash length error,length=" + source.length);
            }

        } else {
            throw new RuntimeException("hash alg not support");
        }
        return ret;
    }

    /**
     * Fills a buffer one byte shorter than the modulus as 01, then FF bytes, then 00, then the
     * source. For example, a 2048-bit key gives flen 255, and a 51-byte source leaves 255-51-2 =
     * 202 FF bytes.
     */
    private byte[] pkcs1EncodingForSign(byte[] source, int keysize) {
        int rlen = source.length, flen = (keysize + 7) / 8 - 1;

        // A source of flen bytes or more is rejected with a RuntimeException.
        if (rlen >= flen) {
            throw new RuntimeException("input data to padding too long,keysize=" + flen + " , datalen=" + rlen);
        }

        byte[] buf = new byte[flen];
        buf[0] = 1;
        for (int i = 1; i != buf.length - rlen - 1; i++)
            buf[i] = (byte) 0xFF;
        buf[buf.length - rlen - 1] = 0;

        System.arraycopy(source, 0, buf, buf.length - rlen, rlen);

        return buf;
    }

}
