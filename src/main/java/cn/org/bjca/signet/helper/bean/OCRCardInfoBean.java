/*
 * Read-only result of ID card recognition: the holder's name and card number.
 */
package cn.org.bjca.signet.helper.bean;

/**
 * 证件识别结果
 *
 */
public class OCRCardInfoBean {

    private String name;
    private String cardNum;

    public String getName() {
        return name;
    }

    public String getCardNum() {
        return cardNum;
    }
}
