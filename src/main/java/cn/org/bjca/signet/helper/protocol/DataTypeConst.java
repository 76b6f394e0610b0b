package cn.org.bjca.signet.helper.protocol;

/**
 * 数据类型
 *
 */
public class DataTypeConst {
    /**
     * 明文
     */
    public static final String CLEAR_DATA = "CLEAR_DATA";
    /**
     * hash数据
     */
    public static final String HASH_DATA = "HASH_DATA";
}
