/*
 * Builds OperationData objects for Android parcel unpacking: both Creator methods pass straight to
 * public helpers, which construct from the parcel or allocate an array of null slots.
 */
package com.lantenia.laplinksync;

import android.os.Parcel;
import android.os.Parcelable;

final class OperationDataCreator implements Parcelable.Creator<OperationData>
{
	@Override
	public OperationData createFromParcel(Parcel source)
	{
		return newOperationData(source);
	}

	@Override
	public OperationData[] newArray(int size)
	{
		return newOperationDataArray(size);
	}

	public OperationData newOperationData(Parcel in)
	{
		return new OperationData(in);
	}

	public OperationData[] newOperationDataArray(int size)
	{
		return new OperationData[size];
	}
}
