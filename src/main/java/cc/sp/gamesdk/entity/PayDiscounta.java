/*
 * One shared instance holds the original amount, discount and discounted amount as Strings; the
 * private constructor makes instance the only object.
 */
package cc.sp.gamesdk.entity;

/**
 * 查询支付渠道时返回的折扣信息
 */
public class PayDiscounta {

	public static final PayDiscounta instance = new PayDiscounta();

	private String amount;			// 原价
	private String discount;		// 折扣
	private String discount_amount;	// 折后金额

	private PayDiscounta() {
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}
}
