/*
 * Parcelable holder for one sync operation, passed between components and to operation listeners.
 * It carries a type code, two flags, three counters, a size, a string array and a map of string
 * parameters. The defaults are type -1, flags true and false, and all counters -1. writeToParcel
 * and readFromParcel must keep the same field order.
 */
package com.lantenia.laplinksync;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Set;

public class OperationData implements Parcelable {

	public static final Parcelable.Creator CREATOR = new OperationDataCreator();
	
	private int type = -1;
	
	/**
	 * Only index 1 has accessors. Index 0 is still written to and read from parcels.
	 */
	private boolean[] flags = new boolean[2];
	
	private int[] counts = new int[3];
	
	private long size = 0;
	
	private String values[] = null;
	
	private HashMap params = new HashMap();
	
	public OperationData() {
		flags[0] = true;
		flags[1] = false;
		counts[0] = -1;
		counts[1] = -1;
		counts[2] = -1;
	}

	public OperationData(Parcel in) {
		flags[0] = true;
		flags[1] = false;
		counts[0] = -1;
		counts[1] = -1;
		counts[2] = -1;
		// The parcel's arrays replace the defaults that were just set.
		readFromParcel(in);
	}

	@SuppressWarnings("unchecked")
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(type);
		out.writeBooleanArray(this.flags);
		out.writeIntArray(counts);
		out.writeLong(size);
		out.writeStringArray(values);
		// The pair count comes before the pairs so the reader knows how many key/value strings
		// follow. Every value is cast to String, so any other value type fails here.
		out.writeInt(params.size());
		Set<String> keys = params.keySet();
		for (String key : keys) {
			out.writeString(key);
			out.writeString((String) params.get(key));
		}
	}

	public void readFromParcel(Parcel in) {
		type = in.readInt();
		flags = in.createBooleanArray();
		counts = in.createIntArray();
		size = in.readLong();
		values = in.createStringArray();
		// Pairs are added to the existing map without clearing it first.
		int i = in.readInt();
		for (int j = 0; j < i; j++) {
			params.put(in.readString(), in.readString());
		}
	}

	public int describeContents() {
		return 0;
	}
	
	public String getParam(String key) {
		return (String) params.get(key);
	}
	
	public void putParam(String key, String value) {
		params.put(key, value);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFlag(boolean flag) {
		this.flags[1] = flag;
	}

	public boolean getFlag() {
		return flags[1];
	}

	public int getCount0() {
		return counts[0];
	}

	public void setCount0(int count) {
		counts[0] = count;
	}

	public int getCount1() {
		return counts[1];
	}

	public void setCount1(int count) {
		counts[1] = count;
	}

	public int getCount2() {
		return counts[2];
	}

	public void setCount2(int count) {
		counts[2] = count;
	}

	public void setSize(long size) {
		this.size = size;
	}
	
	public long getSize() {
		return size;
	}
}
