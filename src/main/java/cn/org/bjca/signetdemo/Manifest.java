/*
 * Holds one permission name as a string constant in a nested permission class.
 */
package cn.org.bjca.signetdemo;

/**  
 * 权限定义
 */
public final class Manifest {
	  public static final class permission {
	    public static final String signetdemo="baidu.push.permission.WRITE_PUSHINFOPROVIDER.cn.org.bjca.signetdemo";
	  }
}
