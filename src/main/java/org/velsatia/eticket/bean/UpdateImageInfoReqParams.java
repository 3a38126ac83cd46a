/*
 * Carries four strings between screens as a Parcelable. The parcel constructor reads them in
 * exactly the order writeToParcel writes them: ChannelID, CommonSite, CustId, Mobile. A null value
 * written by writeString comes back as null.
 */
package org.velsatia.eticket.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters handed to the CCB face-image update screen.
 */
public class UpdateImageInfoReqParams implements Parcelable {
	private String ChannelID;
	private String CommonSite;
	private String CustId;
	private String Mobile;

	public String getChannelID() {
		return ChannelID;
	}

	public void setChannelID(String ChannelID) {
		this.ChannelID = ChannelID;
	}

	public String getCommonSite() {
		return CommonSite;
	}

	public String getCustId() {
		return CustId;
	}

	public void setCustId(String CustId) {
		this.CustId = CustId;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String Mobile) {
		this.Mobile = Mobile;
	}

	public UpdateImageInfoReqParams() {
	}

	/**
	 * The read order must match writeToParcel field for field. A field added at a different
	 * position in only one of the two methods would shift every later value.
	 */
	protected UpdateImageInfoReqParams(Parcel in) {
		ChannelID = in.readString();
		CommonSite = in.readString();
		CustId = in.readString();
		Mobile = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ChannelID);
		dest.writeString(CommonSite);
		dest.writeString(CustId);
		dest.writeString(Mobile);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android uses this to rebuild instances taken from an Intent extra or a Bundle; newArray
	 * leaves each slot null.
	 */
	public static final Creator<UpdateImageInfoReqParams> CREATOR = new Creator<UpdateImageInfoReqParams>() {
		@Override
		public UpdateImageInfoReqParams createFromParcel(Parcel in) {
			return new UpdateImageInfoReqParams(in);
		}

		@Override
		public UpdateImageInfoReqParams[] newArray(int size) {
			return new UpdateImageInfoReqParams[size];
		}
	};
}
