/*
 * Data holder for an enterprise seal list response: it adds a name and a list of EnterpriseSeal
 * entries to the fields inherited from MSSPResponseBase, each read and written through plain
 * getters and setters.
 */
package cn.org.bjca.signet.helper.protocol;

import cn.org.bjca.signet.helper.bean.EnterpriseSeal;

import java.util.List;

/**
 * 
 *@Description:企业印章列表
 */
public class EnterPriseSealResponse extends MSSPResponseBase {

    private String name;

    /**
     * 企业印章集合
     */
    private List<EnterpriseSeal> enterpriseSeal;

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public List<EnterpriseSeal> getEnterpriseSeal() {

		return enterpriseSeal;
	}

	public void setEnterpriseSeal(List<EnterpriseSeal> enterpriseSeal) {

		this.enterpriseSeal = enterpriseSeal;
	}

}
