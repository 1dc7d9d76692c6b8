// Stand-in for the Easemob chat SDK's FileMessageBody: a file message's local path, remote URL and secret.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody extends MessageBody implements Parcelable {
	private final String localUrl;
	private final String remoteUrl;
	private final String secret;

	public FileMessageBody(String localUrl, String remoteUrl, String secret) {
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.secret = secret;
	}

	private FileMessageBody(Parcel in) {
		localUrl = in.readString();
		remoteUrl = in.readString();
		secret = in.readString();
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in);
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
