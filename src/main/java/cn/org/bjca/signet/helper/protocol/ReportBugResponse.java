package cn.org.bjca.signet.helper.protocol;

/**
 * 上报Bug
 *
 */
public class ReportBugResponse extends MSSPResponseBase {
}
