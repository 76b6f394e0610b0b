/*
 * Runs the server-assisted signing flows. Each flow fetches a job or its init data from the
 * server, then hashes or decodes the data on the device. It computes the client's part of an RSA
 * or SM2 signature from a secret recovered with the user's PIN, and either combines that part with
 * the server's part or posts it back to a finish endpoint. Every method except initSignet calls
 * HTTPUtils.postRequest and treats an errCode other than "0" as failure, rethrowing any exception
 * as a SignetException with only its message. initSignet must run first, because signData,
 * signDocu and signDataFinish read certificates and client secrets through the shared static
 * Signet.
 */
package cn.org.bjca.signet.core;

import android.content.Context;

import cn.org.bjca.mssp.clientalg.util.ASymUtil;
import cn.org.bjca.mssp.clientalg.util.CipherUtil;
import cn.org.bjca.mssp.clientalg.util.EncodeUtil;
import cn.org.bjca.mssp.clientalg.util.SEMSM2Util;
import cn.org.bjca.mssp.clientalg.util.SymKeyUtil;
import cn.org.bjca.signet.SignetException;
import cn.org.bjca.signet.helper.bean.SignDataInfos;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobRequest;
import cn.org.bjca.signet.helper.protocol.AddSignDataJobResponse;
import cn.org.bjca.signet.helper.protocol.GetKeyStateRequest;
import cn.org.bjca.signet.helper.protocol.GetKeyStateResponse;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataRequest;
import cn.org.bjca.signet.helper.protocol.UserGetSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignDataFinishRequest;
import cn.org.bjca.signet.helper.protocol.UserSignDataRequest;
import cn.org.bjca.signet.helper.protocol.UserSignDataResponse;
import cn.org.bjca.signet.helper.protocol.UserSignDocuFinishRequest;
import cn.org.bjca.signet.helper.protocol.UserSignDocuFinishResponse;
import cn.org.bjca.signet.helper.protocol.UserSignDocuInitRequest;
import cn.org.bjca.signet.helper.protocol.UserSignDocuInitResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitDataFinishRequest;
import cn.org.bjca.signet.helper.protocol.UserSignInitDataFinishResponse;
import cn.org.bjca.signet.helper.protocol.UserSignInitRequest;
import cn.org.bjca.signet.helper.protocol.UserSignInitResponse;
import cn.org.bjca.signet.helper.utils.AndroidUtils;
import cn.org.bjca.signet.helper.utils.HTTPUtils;
import cn.org.bjca.signet.helper.utils.JSONUtils;
import cn.org.bjca.signet.helper.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.Locale;

public class SignDataUtil {
    // 线程不安全
    private static Signet sigCalc=null;

    /**
     * Replaces the shared Signet with a new one bound to this Context; a later call swaps the
     * instance used by every later signing call.
     */
    public static void initSignet(Context context) {
        sigCalc=new Signet(context);
    }

    /**
     * Looks up one sign job by its ID. Unlike most calls here it sets no version and posts to an
     * "m/" path rather than "m2/".
     */
    public static UserGetSignDataResponse getSignData(String token, String signJobId) {
        // 从服务器获取待签名的原文
        UserGetSignDataRequest userGetSignDataRequest = new UserGetSignDataRequest();
        userGetSignDataRequest.setAccessToken(token);
        userGetSignDataRequest.setSignDataJobID(signJobId);

        UserGetSignDataResponse resp;
        try {
            resp = HTTPUtils.postRequest("m/getsigndata", userGetSignDataRequest, UserGetSignDataResponse.class);
            // Only "0" in any letter case counts as success. The SignetException thrown here is
            // caught just below and rebuilt with the same message, so callers see one exception
            // type for both server and transport errors.
            if (!resp.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp.getErrMsg());
            }
            return resp;
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    /**
     * Starts the batch flow for a sign data group; signDataFinish later completes the same group
     * through its signDataGroupId.
     */
    public static UserSignInitResponse getSignInitData(String token, String signDataGroupId) {
        UserSignInitRequest userSignInitRequest = new UserSignInitRequest();
        userSignInitRequest.setAccessToken(token);
        userSignInitRequest.setVersion("2.0");
        userSignInitRequest.setSignDataGroupId(signDataGroupId);

        UserSignInitResponse resp;
        try {
            resp = HTTPUtils.postRequest("m2/signinit", userSignInitRequest, UserSignInitResponse.class);
            if (!resp.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp.getErrMsg());
            }
            return resp;
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    /**
     * Registers a new sign job built from the given policy, data type, sign type, memo and data
     * list. All values pass through unchanged; the token comes last, unlike the other methods.
     */
    public static AddSignDataJobResponse getAddSignDataJob(String algoPolicy, String dataType, String signType, String memo, List<SignDataInfos> signDataInfosReq, String token) {
        AddSignDataJobRequest addSignDataJobRequest = new AddSignDataJobRequest();
        addSignDataJobRequest.setAccessToken(token);
        addSignDataJobRequest.setVersion("2.0");
        addSignDataJobRequest.setAlgoPolicy(algoPolicy);
        addSignDataJobRequest.setDataType(dataType);
        addSignDataJobRequest.setMemo(memo);
        addSignDataJobRequest.setSignDataInfos(signDataInfosReq);
        addSignDataJobRequest.setSignType(signType);

        AddSignDataJobResponse resp;
        try {
            resp = HTTPUtils.postRequest("m2/addsigndatajob", addSignDataJobRequest, AddSignDataJobResponse.class);
            if (!resp.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp.getErrMsg());
            }
            return resp;
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    /**
     * Returns the user's key state. signDocu sends the same request inline when a finish fails
     * with the PIN error code.
     */
    public static GetKeyStateResponse checkKeyState(String token) {
        GetKeyStateRequest request = new GetKeyStateRequest();
        request.setAccessToken(token);

        GetKeyStateResponse response = null;
        try {
            response = HTTPUtils.postRequest("m2/getuserkeystate", request, GetKeyStateResponse.class);
            if (!response.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(response.getErrMsg());
            }
            return response;

        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    /**
     * Signs one job end to end. It hashes or decodes the data locally, then gets the server's part
     * of the signature from m/signdata. It merges both parts into a full signature on the device,
     * reports that signature to m/signdatafinish and returns it Base64-encoded. Only a signType of
     * "AUTH" (any case) selects the login certificates and keys; every other value selects the
     * signing ones.
     */
    public static String signData(String msspID, String token, String algoPolicy, String signJobId, String signData, String userPin, String dataType, String signType)  throws SignetException {
        UserSignDataRequest userSignDataRequest = new UserSignDataRequest();
        userSignDataRequest.setAccessToken(token);
        userSignDataRequest.setSignAlgo(algoPolicy);
        userSignDataRequest.setSignDataJobID(signJobId);


        String usrRSACert;
        String usrSM2Cert;
        String usrRSAKeyId;
        String usrSM2KeyId;

        // Property names and key IDs are a fixed prefix joined with msspID. For example, msspID
        // "42" with signType "SIGN" reads "RSA_SIGN_CERT42" and uses key ID "KEY_SIGN_RSA42".
        if (signType.equalsIgnoreCase("AUTH")) {
            usrRSACert = sigCalc.getProperty("RSA_LOGIN_CERT"+msspID);
            usrSM2Cert = sigCalc.getProperty("SM2_LOGIN_CERT"+msspID);

            usrRSAKeyId = "KEY_LOGIN_RSA" + msspID;
            usrSM2KeyId = "KEY_LOGIN_SM2" + msspID;
        } else {
            usrRSACert = sigCalc.getProperty("RSA_SIGN_CERT"+msspID);
            usrSM2Cert = sigCalc.getProperty("SM2_SIGN_CERT"+msspID);

            usrRSAKeyId = "KEY_SIGN_RSA" + msspID;
            usrSM2KeyId = "KEY_SIGN_SM2" + msspID;
        }

        // 进行杂凑
        byte[] hash;
        // sk feeds both calckG, whose result is sent with the request, and clientSemSign after the
        // reply. Both calls must therefore receive this same array.
        byte[] sk = SymKeyUtil.GenRandomKey(32);
        // With CLEAR_DATA, signData is Base64 of the raw content and is hashed here. Any other
        // dataType means signData is already a Base64 hash and is forwarded to the server
        // unchanged.
        if (dataType.equalsIgnoreCase("CLEAR_DATA")) {
            sk = SymKeyUtil.GenRandomKey(32);
            //调用MSSPCLIENTALG提供的接口做hash
            if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha1")) {
                byte[] bsSource = StringUtils.base64Decode(signData);
                hash = CipherUtil.hash("SHA1", bsSource);
            } else if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha256")) {
                byte[] bsSource = StringUtils.base64Decode(signData);
                hash = CipherUtil.hash("SHA256", bsSource);
            } else if (algoPolicy.toLowerCase(Locale.getDefault()).contains("sm3")) {
                // SM3 杂凑需要用到用户 SM2 证书的公钥
                try {
                    // This hash mixes in the public key of the user's SM2 certificate, login or
                    // sign according to signType, so that certificate property must hold a valid
                    // Base64 certificate even for this hashing step.
                    CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "MSSP");
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(StringUtils.base64Decode(usrSM2Cert));
                    Certificate c = certificateFactory.generateCertificate(byteArrayInputStream);
                    PublicKey publicKey = c.getPublicKey();
                    byte[] bsSource = StringUtils.base64Decode(signData);
                    hash = SEMSM2Util.sm3ForSM2(publicKey,bsSource);
                } catch (Exception e) {
                    throw new SignetException(e.getMessage());
                }
            }
            else { // 错误
                throw new SignetException("Algo Param Error");
            }
            // The server receives the Base64 hash, while the raw bytes stay in hash for building
            // the client part below.
            userSignDataRequest.setHashData(StringUtils.base64Encode(hash));
        } else {
            // The decoded bytes are kept so the RSA branch can take their last 20 or 32 bytes.
            hash = StringUtils.base64Decode(signData);
            userSignDataRequest.setHashData(signData);
        }


        // Any policy containing "sm2" sends g^k as the sign parameter. The server's reply for SM2
        // must then hold three ";"-separated Base64 parts.
        if (algoPolicy.toLowerCase(Locale.getDefault()).contains("sm2")) {
            //进行g^k运算并将结果发到服务端
            byte[] sq = SEMSM2Util.calckG(sk);
            String base64GK = StringUtils.base64Encode(sq);
            userSignDataRequest.setSignParame(base64GK);
        }

        UserSignDataResponse resp = new UserSignDataResponse();
        try {
            // On success, serverSignData holds the server's part of the signature, which both
            // branches below consume.
            resp = HTTPUtils.postRequest("m/signdata", userSignDataRequest, UserSignDataResponse.class);
            if (!(resp.getErrCode().equalsIgnoreCase("0"))) {
                throw new SignetException(resp.getErrMsg());
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        byte[] signature;
        try {
            byte[] bcs = null;
            // Only "rsa" in the policy selects RSA. Every other policy, including one naming
            // neither rsa nor sm2, takes the SM2 path.
            if (algoPolicy.toLowerCase(Locale.getDefault()).contains("rsa")) { // 完成 RSA 算法
                // 读取用户证书
                byte[] bsCert = EncodeUtil.base64Decode(usrRSACert);
                CertificateFactory factory = CertificateFactory.getInstance("X.509", "MSSP");
                ByteArrayInputStream in = new ByteArrayInputStream(bsCert);
                Certificate certificate = factory.generateCertificate(in);
                PublicKey serverRsaPK = certificate.getPublicKey();

                // Recovers the client's secret for this key ID from the PIN; the same call is made
                // in signDocu and signDataFinish.
                byte[] cs = sigCalc.regainClientSecret(userPin, usrRSAKeyId);

                if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha1")) {
                    // The SHA-1 digest is taken from the end of hash. For a 35-byte input, bytes
                    // 15 to 34 are copied; an input shorter than 20 bytes makes arraycopy throw,
                    // and the catch turns that into a SignetException.
                    byte[] shaData = new byte[20];
                    System.arraycopy(hash, hash.length - 20, shaData, 0, 20);
                    bcs = ASymUtil.semSign("SHA1withRSA", cs, serverRsaPK.getEncoded(),shaData);
                }
                // This is a separate if, not an else-if. A policy containing neither sha1 nor
                // sha256 leaves bcs null when it is combined below.
                if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha256")) {

                    byte[] shaData = new byte[32];
                    System.arraycopy(hash, hash.length - 32, shaData, 0, 32);
                    bcs = ASymUtil.semSign("SHA256withRSA", cs, serverRsaPK.getEncoded(),shaData);
                }
                // 本地合并签名
                signature = ASymUtil.combileRSASign(bcs, EncodeUtil.base64Decode(resp.getServerSignData()), serverRsaPK.getEncoded());

            } else { // 完成 SM2 算法
                // 读取用户证书
                byte[] bsCert = EncodeUtil.base64Decode(usrSM2Cert);
                CertificateFactory factory = CertificateFactory.getInstance("X.509", "MSSP");
                ByteArrayInputStream in = new ByteArrayInputStream(bsCert);
                Certificate certificate = factory.generateCertificate(in);
                certificate.getPublicKey();

                byte[] cs = sigCalc.regainClientSecret(userPin, usrSM2KeyId);
                // For example, "A;B;C" yields three parts. A reply with fewer than three parts
                // makes ss[2] throw, which is reported as a SignetException.
                String[] ss = resp.getServerSignData().split(";");
                signature = SEMSM2Util.clientSemSign(StringUtils.base64Decode(ss[0]),StringUtils.base64Decode(ss[1]),StringUtils.base64Decode(ss[2]), sk, cs);
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        // The signature is returned only after this report succeeds. A failure here reaches the
        // caller as an exception even though the signature was already built.
        UserSignDataFinishRequest userSignDataFinishRequest = new UserSignDataFinishRequest();
        userSignDataFinishRequest.setAccessToken(token);
        userSignDataFinishRequest.setSignature(EncodeUtil.base64Encode(signature));
        userSignDataFinishRequest.setSignDataJobID(signJobId);

        UserSignDocuFinishResponse resp2;
        try {
            resp2 = HTTPUtils.postRequest("m/signdatafinish", userSignDataFinishRequest, UserSignDocuFinishResponse.class);
            if (!resp2.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp2.getErrMsg());
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        return StringUtils.base64Encode(signature);
    }

    /**
     * Signs a document with the RSA signing key only. m2/signdocuinit supplies the algorithm name
     * and hash, the client part is computed locally, and m2/signdocufinish receives it. The method
     * returns the finish response serialized to JSON.
     */
    public static String signDocu(String msspID, String docuId, String userPin, String token, String signImg)  throws SignetException {

        String rsaCert = sigCalc.getProperty("RSA_SIGN_CERT"+msspID);

        UserSignDocuInitRequest userSignDocuHashRequest = new UserSignDocuInitRequest(token);
        userSignDocuHashRequest.setId(docuId);
        userSignDocuHashRequest.setImage(signImg);
        userSignDocuHashRequest.setVersion("2.0");

        UserSignDocuInitResponse resp;
        try {
            resp = HTTPUtils.postRequest("m2/signdocuinit", userSignDocuHashRequest, UserSignDocuInitResponse.class);
            if (!resp.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp.getErrMsg());
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        byte[] bcs;
        try {
            // 读取用户证书
            byte[] bsCert = EncodeUtil.base64Decode(rsaCert);
            // This call uses the default X.509 provider, unlike the other certificate parsing
            // here, which asks for the MSSP provider.
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream in = new ByteArrayInputStream(bsCert);
            Certificate certificate = factory.generateCertificate(in);
            PublicKey serverRsaPK = certificate.getPublicKey();

            byte[] cs = sigCalc.regainClientSecret(userPin, "KEY_SIGN_RSA"+msspID);
            // Both the algorithm name and the hash come from the server's init response, so no
            // local hashing or tail trimming happens on this path.
            bcs = ASymUtil.semSign(resp.getSignAlgo(), cs, serverRsaPK.getEncoded(),EncodeUtil.base64Decode(resp.getHash()));
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        UserSignDocuFinishRequest userSignDocuFinishRequest = new UserSignDocuFinishRequest(token);
        // The raw byte array is set here, whereas the other finish requests carry Base64 strings.
        userSignDocuFinishRequest.setSignData(bcs);
        userSignDocuFinishRequest.setTaskID(docuId);
        userSignDocuFinishRequest.setVersion("2.0");

        UserSignDocuFinishResponse resp2;
        try {
            resp2 = HTTPUtils.postRequest("m2/signdocufinish", userSignDocuFinishRequest, UserSignDocuFinishResponse.class);
            if (!resp2.getErrCode().equalsIgnoreCase("0")) {
                // Error code 0x80004004 triggers a key-state lookup so the message can show how
                // many PIN attempts remain or how long the lock lasts; any other error code or key
                // state throws the server's message.
                if(resp2.getErrCode().equalsIgnoreCase("0x80004004")) {
                    GetKeyStateRequest request = new GetKeyStateRequest();
                    request.setAccessToken(token);

                    GetKeyStateResponse response = null;

                    // This lookup's errCode is not checked. If the lookup itself throws, the catch
                    // below reports that exception's message instead of the finish error.
                    response = HTTPUtils.postRequest("m2/getuserkeystate", request, GetKeyStateResponse.class);
                    if (response.getState().equalsIgnoreCase("PIN_ERROR")) {
                        // getTimes supplies the remaining attempts; for example, 3 produces
                        // "口令错误,3次后将冻结密钥".
                        throw new SignetException("口令错误," + String.valueOf(response.getTimes()) + "次后将冻结密钥");
                    } else if (response.getState().equalsIgnoreCase("PIN_LOCKED")) {
                        throw new SignetException("密钥已冻结\n请" + AndroidUtils.showLockTime(response.getLockTime()) + "后重试");
                    }
                }
                throw new SignetException(resp2.getErrMsg());
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        return JSONUtils.Object2JSON(resp2);
    }

    /**
     * Batch counterpart of signData that computes client parts only. For each item it hashes or
     * decodes the item's data, builds the client signature and stores it on that item through
     * setSignature. It then sends the whole list to m2/signdatafinish and returns the list from
     * the server's reply. The input list is modified in place. An empty list skips the loop but
     * still posts the finish request.
     */
    public static List<SignDataInfos> signDataFinish(List<SignDataInfos> dataInfoList, String msspID, String dataType, String algoPolicy, String signType, String userPin, String signDataGroupId, String token)  throws SignetException {

        for (int i = 0; i < dataInfoList.size(); i++) {
            SignDataInfos signDataInfos = dataInfoList.get(i);

            String usrRSACert;
            String usrSM2Cert;
            String usrRSAKeyId;
            String usrSM2KeyId;

            // Certificates and key IDs depend only on signType and msspID, so every item in the
            // batch resolves the same values.
            if (signType.equalsIgnoreCase("AUTH")) {
                usrRSACert = sigCalc.getProperty("RSA_LOGIN_CERT"+msspID);
                usrSM2Cert = sigCalc.getProperty("SM2_LOGIN_CERT"+msspID);

                usrRSAKeyId = "KEY_LOGIN_RSA" + msspID;
                usrSM2KeyId = "KEY_LOGIN_SM2" + msspID;
            } else {
                usrRSACert = sigCalc.getProperty("RSA_SIGN_CERT"+msspID);
                usrSM2Cert = sigCalc.getProperty("SM2_SIGN_CERT"+msspID);

                usrRSAKeyId = "KEY_SIGN_RSA" + msspID;
                usrSM2KeyId = "KEY_SIGN_SM2" + msspID;
            }

            // 进行杂凑
            byte[] hash;
            byte[] sk = SymKeyUtil.GenRandomKey(32);
            // As in signData, CLEAR_DATA items are hashed by the first of sha1, sha256 or sm3
            // found in the policy, and any other policy throws "Algo Param Error".
            if (dataType.equalsIgnoreCase("CLEAR_DATA")) {
                sk = SymKeyUtil.GenRandomKey(32);
                //调用MSSPCLIENTALG提供的接口做hash
                if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha1")) {
                    byte[] bsSource = StringUtils.base64Decode(signDataInfos.getData());
                    hash = CipherUtil.hash("SHA1", bsSource);
                } else if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha256")) {
                    byte[] bsSource = StringUtils.base64Decode(signDataInfos.getData());
                    hash = CipherUtil.hash("SHA256", bsSource);
                } else if (algoPolicy.toLowerCase(Locale.getDefault()).contains("sm3")) {
                    // SM3 杂凑需要用到用户 SM2 证书的公钥
                    try {
                        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509", "MSSP");
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(StringUtils.base64Decode(usrSM2Cert));
                        Certificate c = certificateFactory.generateCertificate(byteArrayInputStream);
                        PublicKey publicKey = c.getPublicKey();
                        byte[] bsSource = StringUtils.base64Decode(signDataInfos.getData());
                        hash = SEMSM2Util.sm3ForSM2(publicKey,bsSource);
                    } catch (Exception e) {
                        throw new SignetException(e.getMessage());
                    }
                }
                else { // 错误
                    throw new SignetException("Algo Param Error");
                }
            } else {
                // Items without CLEAR_DATA carry an already computed hash in Base64, which is only
                // decoded.
                hash = StringUtils.base64Decode(signDataInfos.getData());
            }

            if (algoPolicy.toLowerCase(Locale.getDefault()).contains("sm2")) {
                //进行g^k运算
                SEMSM2Util.calckG(sk);
            }


            // Stays empty, and the item gets no new signature, when an RSA policy contains neither
            // sha1 nor sha256.
            String sclientSignData = "";
            try {
                if (algoPolicy.toLowerCase(Locale.getDefault()).contains("rsa")) { // 完成 RSA 算法
                    // 读取用户证书
                    byte[] bsCert = EncodeUtil.base64Decode(usrRSACert);
                    CertificateFactory factory = CertificateFactory.getInstance("X.509", "MSSP");
                    ByteArrayInputStream in = new ByteArrayInputStream(bsCert);
                    Certificate certificate = factory.generateCertificate(in);
                    PublicKey serverRsaPK = certificate.getPublicKey();

                    byte[] cs = sigCalc.regainClientSecret(userPin, usrRSAKeyId);

                    if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha1")) {
                        byte[] shaData = new byte[20];
                        // The tail-copy rule from signData applies here: the last 20 bytes form
                        // the SHA-1 digest, and a shorter hash throws.
                        System.arraycopy(hash, hash.length - 20, shaData, 0, 20);
                        sclientSignData = EncodeUtil.base64Encode(ASymUtil.semSign("SHA1withRSA", cs, serverRsaPK.getEncoded(),shaData));
                        signDataInfos.setSignature(sclientSignData);
                    }
                    // A separate if, so a policy containing both sha1 and sha256 overwrites the
                    // item's signature with the SHA-256 result.
                    if ((algoPolicy.toLowerCase(Locale.getDefault())).contains("sha256")) {

                        byte[] shaData = new byte[32];
                        System.arraycopy(hash, hash.length - 32, shaData, 0, 32);
                        sclientSignData = EncodeUtil.base64Encode(ASymUtil.semSign("SHA256withRSA", cs, serverRsaPK.getEncoded(),shaData));
                        signDataInfos.setSignature(sclientSignData);
                    }
                } else { // 完成 SM2 算法
                    byte[] dcKey = sigCalc.regainClientSecret(userPin, usrSM2KeyId);
                    // The SM2 client part takes the item's Base64 signParame, the PIN-recovered
                    // secret and the hash. The three results are joined in order as
                    // sbase64R;sbase64S2;sbase64S3, for example "AAA=;BBB=;CCC=".
                    byte[][] sc = SEMSM2Util.semsign2(EncodeUtil.base64Decode(signDataInfos.getSignParame()), dcKey, hash);
                    String sbase64R = EncodeUtil.base64Encode(sc[0]);
                    String sbase64S2 = EncodeUtil.base64Encode(sc[1]);
                    String sbase64S3 = EncodeUtil.base64Encode(sc[2]);
                    sclientSignData = sbase64R + ";" + sbase64S2 + ";" + sbase64S3;
                    signDataInfos.setSignature(sclientSignData);
                }
            } catch (Exception e) {
                // An exception on any item stops the batch before anything is sent, but items
                // processed earlier keep the signatures already set on them.
                throw new SignetException(e.getMessage());
            }

        }

        UserSignInitDataFinishRequest userSignInitDataFinishRequest = new UserSignInitDataFinishRequest();
        userSignInitDataFinishRequest.setAccessToken(token);
        userSignInitDataFinishRequest.setVersion("2.0");
        userSignInitDataFinishRequest.setSignDataGroupId(signDataGroupId);
        userSignInitDataFinishRequest.setSignDataInfos(dataInfoList);

        UserSignInitDataFinishResponse resp2;
        try {
            resp2 = HTTPUtils.postRequest("m2/signdatafinish", userSignInitDataFinishRequest, UserSignInitDataFinishResponse.class);
            if (!resp2.getErrCode().equalsIgnoreCase("0")) {
                throw new SignetException(resp2.getErrMsg());
            }
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }

        // The list from the server's response is returned, not the input list that was modified
        // above.
        return resp2.getSignDataInfos();
    }

}
