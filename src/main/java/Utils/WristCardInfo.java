/*
 * Plain holder tying one bracelet card application's AID to the CardInfo the kernel read from it
 * and the BlueDevice it was found on; nothing is checked or derived.
 */
package Utils;

import com.symetor.bean.BlueDevice;
import com.symetor.bean.CardInfo;

/** A card application found on a bracelet. */
public class WristCardInfo {
	private String aid;
	private CardInfo cardInfo;
	/**
	 * False until setDefaultCard is called; the other fields start null.
	 */
	private boolean defaultCard;
	private BlueDevice blueDevice;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public CardInfo getCardInfo() {
		return cardInfo;
	}

	public void setCardInfo(CardInfo cardInfo) {
		this.cardInfo = cardInfo;
	}

	public boolean isDefaultCard() {
		return defaultCard;
	}

	public void setDefaultCard(boolean defaultCard) {
		this.defaultCard = defaultCard;
	}

	public BlueDevice getBlueDevice() {
		return blueDevice;
	}

	public void setBlueDevice(BlueDevice blueDevice) {
		this.blueDevice = blueDevice;
	}
}
