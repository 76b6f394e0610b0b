package cn.org.bjca.signet.helper.bean;

import java.io.Serializable;
import java.util.List;

public class EnterPriseSealInfo implements Serializable {
	
	/**
	 * Changing this value makes instances serialized with the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	
	private String name;
	
	/**
	 * Serializing this object also requires the list and its elements to be serializable.
	 */
	private List<EnterpriseSeal> enterpriseSeals;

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
	 * @return the enterpriseSeals
	 */
	public List<EnterpriseSeal> getEnterpriseSeals() {
		return enterpriseSeals;
	}

	/**
	 * @param enterpriseSeals the enterpriseSeals to set
	 */
	public void setEnterpriseSeals(List<EnterpriseSeal> enterpriseSeals) {
		this.enterpriseSeals = enterpriseSeals;
	}
	

}
