/*
 * Holds one account log record (amount as a string, creation time, fund flow and type code), with
 * a description derived from the type code.
 */
package com.velravia.evalet.entity;

public class AccountData {
	private String amount;

	private long createTime;
	
	private String description;
	
	private int fundFlow;
	
	private int type;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Overwrites the stored description from type before returning it. Codes 0 through 7 each map
	 * to a fixed Chinese label, so a value set through setDescription is replaced whenever type is
	 * in that range. For any other type, e.g. 9, the stored description comes back unchanged,
	 * which is null if it was never set.
	 */
	public String getDescription() {
		switch (type) {
		case 0:
			description = " 充值";
			break;
		case 1:
			description = "分享奖励";
			break;
		case 2:
			description = "红包奖励";
			break;
		case 3:
			description = "别人赠送所得";
			break;
		case 4:
			description = "订单使用";
			break;
		case 5:
			description = "赠送扣除";
			break;
		case 6:
			description = "冻结";
			break;
		case 7:
			description = "解冻";
			break;
		default:
			break;
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getFundFlow() {
		return fundFlow;
	}

	public void setFundFlow(int fundFlow) {
		this.fundFlow = fundFlow;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
}
