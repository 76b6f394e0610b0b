/*
 * Base for requests without an access token; it only calls the parent constructor.
 */
package cn.org.bjca.signet.helper.protocol;

/**
 * 没有access_token请求基类
 *
 */
public class MSSPRequestUnAuthBase extends MSSPRequestBase {


    public MSSPRequestUnAuthBase() {
        super();
    }

}
