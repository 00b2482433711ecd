/*
 * Holds a device type's numeric id and name, mapped by Gson with the id under the JSON name "t",
 * and passed between Android components as a Parcelable.
 */
package com.calvirio.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceType implements Parcelable {

	@Expose()
	@SerializedName("t")
	private int tid;
	@Expose()
	private String name;

	/**
	 * Reads in the order writeToParcel writes, int then string; changing one order without the
	 * other corrupts both values.
	 */
	private DeviceType(Parcel source) {
		tid = source.readInt();
		name = source.readString();
	}

	/**
	 * Android uses this to rebuild single instances and arrays from a Parcel.
	 */
	public static final Creator<DeviceType> CREATOR = new Creator<DeviceType>() {

		@Override
		public DeviceType createFromParcel(Parcel source) {
			return new DeviceType(source);
		}

		@Override
		public DeviceType[] newArray(int size) {
			return new DeviceType[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return name;
	}

	public int getTid() {
		return tid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	@Override
	public String toString() {
		return "DeviceType [tid=" + tid + ", name=" + name + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tid);
		dest.writeString(name);
	}

}
