package cn.org.bjca.signet.helper.bean;

import cn.org.bjca.signet.helper.protocol.MSSPResponseBase;

import java.util.List;

public class EnterPriseSealResponse extends MSSPResponseBase {
	
	private String name;
	
	/**
	 * Named enterpriseSeal here but enterpriseSeals in EnterPriseSealInfo, so copying between the
	 * two by field name won't match.
	 */
	private List<EnterpriseSeal> enterpriseSeal;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the enterpriseSeal
	 */
	public List<EnterpriseSeal> getEnterpriseSeal() {
		return enterpriseSeal;
	}

	/**
	 * @param enterpriseSeal the enterpriseSeal to set
	 */
	public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) {
		this.enterpriseSeal = enterpriseSeal;
	}
	
}
