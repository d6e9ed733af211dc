/*
 * Rolling window of numbers with summary statistics. Once the list holds mSize values,
 * addSeriesDataValue drops the oldest before adding, and sum, average, min, max and standard
 * deviation cover whatever is held at that moment.
 */
package com.telrivik.android.activityrecorder;

import java.util.ArrayList;
import java.util.List;

public class DataSeries {
	public int mSize;
	public List<Number> mSeries;

	private static final int DEFAULT_DATA_SERIES_SIZE = 100;
	
	public DataSeries() {
		mSize = DEFAULT_DATA_SERIES_SIZE;
		mSeries = new ArrayList<Number>(mSize);
	}
	
	public DataSeries(int size) {
		mSize = size;
		mSeries = new ArrayList<Number>(mSize);
	}
	
	public static DataSeries newInstance(int size) {
		return new DataSeries(size);
	}
	
	/**
	 * Divides by count, not count minus one; for example, 2 and 4 give an average of 3, squared
	 * deviations of 1 and 1, 2/2 = 1 and a result of 1. An empty series gives NaN.
	 */
	public double standardDeviation() {
		double average = average();
		double sumSquareVariance = 0.0;
		
		for (Number num : mSeries) {
			sumSquareVariance += (num.doubleValue() - average) * (num.doubleValue() - average);
		}
		
		sumSquareVariance /= count();
		
		return Math.sqrt(sumSquareVariance);
	}
	
	public double sum() {
		double value = 0.0;
		for (Number num : mSeries) {
			value += num.doubleValue();
		}
		return value;
	}
	
	public double average() {
		double sum = sum();
		return sum/count();
	}
	
	public double max() {
		double value = 0.0;
		int i = 0;
		for (Number num : mSeries) {
			// The first value seeds the result, so an all-negative series works; an empty series
			// returns 0.0, as min does.
			if (num.doubleValue() > value || i == 0) value = num.doubleValue();
			i++;
		}
		return value;
	}
	
	public double min() {
		double value = 0.0;
		int i = 0;
		for (Number num : mSeries) {
			if (num.doubleValue() < value || i == 0) value = num.doubleValue();
			i++;
		}
		return value;
	}
	
	public int count() {
		return mSeries.size();
	}
	
	public void clearAllValues() {
		mSeries.clear();
	}
	
	/**
	 * Keeps only the newest count values.
	 */
	public void clearAllValuesLeaving(int count) {
		// Keeps a view of the tail, so 5 values with count 2 keep the last two, and a count at or
		// above the size changes nothing.
		if (count < mSeries.size()) {
			mSeries = mSeries.subList(mSeries.size() - count, mSeries.size());
		}
	}
	
	public void addSeriesDataValue(Number value) {
		// With mSize 3 and values 1, 2, 3, adding 4 leaves 2, 3, 4.
		if (mSeries.size() == mSize) mSeries.remove(0);
		mSeries.add(value);
	}
}
