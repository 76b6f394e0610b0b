/*
 * Describes where a seal goes on a page, either by corner coordinates or by a keyword with
 * offsets, plus page number, search order and seal size. It is a Serializable holder that stores
 * these values without checking or converting them.
 */
package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;

public class LocationDescribe implements Serializable {

    /**
     * With the UID fixed at 1, older serialized forms still load after fields change, and missing
     * fields are left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 位置类型
     */
    private String locationType;//0表示二维坐标，1表示关键字
    /**
     * 印章相对坐标的左上角PosLx
     */
    private String posL;
    /**
     * 印章相对坐标的左上角PosLy
     */
    private String posT;
    /**
     * 印章相对坐标的右下角PosLx
     */
    private String posR;
    /**
     * 印章相对坐标的右下角PosLy
     */
    private String posB;
    /**
     * 页码信息
     */
    private int pageNo;
    /**
     * 关键字
     */
    private String keyWord;

    private String moveType;//0表示印章往右移动，1表示印章往左移动

    private int moveSize;//从印章左边或者右边到关键字的距离

    /**
     * Also 0 when never set, which by the rule on this line means centred.
     */
    private int heightMoveSize;//大于0为印章在关键字上方，小于0为在下方，为0为居中

    /**
     * Float fields default to 0.0f, so an unset seal size reads as zero width and height.
     */
    private float sealWidth;//印章宽度

    private float sealHeight;//印章高度

    public String getLocationType() {
        return locationType;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public String getPosL() {
        return posL;
    }

    /**
     * Stores the text as given; this class does no number parsing of the four position strings, so
     * a non-numeric value is not caught here.
     */
    public void setPosL(String posL) {
        this.posL = posL;
    }

    public String getPosT() {
        return posT;
    }

    public void setPosT(String posT) {
        this.posT = posT;
    }

    public String getPosR() {
        return posR;
    }

    public void setPosR(String posR) {
        this.posR = posR;
    }

    public String getPosB() {
        return posB;
    }

    public void setPosB(String posB) {
        this.posB = posB;
    }

    public int getPageNo() {
        return pageNo;
    }

    /**
     * An int, so an unset page number reads 0.
     */
    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getMoveType() {
        return moveType;
    }

    public void setMoveType(String moveType) {
        this.moveType = moveType;
    }

    public String getSearchOrder() {
        return searchOrder;
    }

    public void setSearchOrder(String searchOrder) {
        this.searchOrder = searchOrder;
    }

    /**
     * Declared after its accessors, which Java allows; like the other Strings here it is null
     * until set.
     */
    private String searchOrder;//0从前到后开始查找关键字，1表示从后往前开始查找关键字

    public int getMoveSize() {
        return moveSize;
    }

    public void setMoveSize(int moveSize) {
        this.moveSize = moveSize;
    }

    public int getHeightMoveSize() {
        return heightMoveSize;
    }

    public void setHeightMoveSize(int heightMoveSize) {
        this.heightMoveSize = heightMoveSize;
    }

    public float getSealWidth() {
        return sealWidth;
    }

    public void setSealWidth(float sealWidth) {
        this.sealWidth = sealWidth;
    }

    public float getSealHeight() {
        return sealHeight;
    }

    public void setSealHeight(float sealHeight) {
        this.sealHeight = sealHeight;
    }
}
