/*
 * A single no-argument callback that runs one request step; implementers define the work.
 */
package cn.org.bjca.signet;

public interface IReqProcess {

	public void reqProcess();
}
