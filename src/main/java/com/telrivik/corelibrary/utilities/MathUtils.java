package com.telrivik.corelibrary.utilities;

import java.math.BigDecimal;
import java.math.BigInteger;

public class MathUtils {

    private static final String LOG_TAG = "math_utils";

    public static final float METRES_IN_MILE = 1609.344f;
    public static final double EARTH_RADIUS = 6371000; // metres

    /**
     * This is a comparison function that works where one or both of any two values you are comparing are subclasses
     * of Number. It allows them to declare a Java generic of Number or any subclass of Number and be sure those values
     * will work as expected in a comparison function.
     * @param firstNumber A subclass of the Number class.
     * @param secondNumber A subclass of the Number class.
     * @return Integer that is positive if firstNumber is greater than secondNumber, zero if they are the same, or
     * negative if secondNumber is greater than firstNumber. If either of the two parameters is null, they are of
     * different classes, or they are not a valid subclass of Number which this function can test, it returns null
     * and prints warning info on System.out.
     */
    public static Integer compare(Number firstNumber, Number secondNumber)
    {
        Integer returnVal = null;

        // We cannot compare null numbers.
        if(firstNumber == null || secondNumber == null) {
            System.out.println(LOG_TAG+ " - Cannot compare null parameters. " +
                    "First:"+firstNumber+" Second:"+secondNumber);
            return returnVal;
        }

        // Protect against the comparison of objects of different classes being done.
        if(!firstNumber.getClass().equals(secondNumber.getClass())) {
            System.out.println(LOG_TAG+ " - Number comparison of two different classes. " +
                    "First:"+firstNumber.getClass()+" Second:"+secondNumber.getClass());
        }

        else {

            // Each value has to be cast to its concrete subclass of Number to be compared.
            if (firstNumber.getClass().equals(Integer.class)) {

                returnVal = ((Integer) firstNumber).compareTo((Integer) secondNumber);
            } else if (firstNumber.getClass().equals(Float.class)) {

                returnVal = ((Float) firstNumber).compareTo((Float) secondNumber);
            } else if (firstNumber.getClass().equals(Double.class)) {

                returnVal = ((Double) firstNumber).compareTo((Double) secondNumber);
            } else if (firstNumber.getClass().equals(Long.class)) {

                returnVal = ((Long) firstNumber).compareTo((Long) secondNumber);
            } else if (firstNumber.getClass().equals(Short.class)) {

                returnVal = ((Short) firstNumber).compareTo((Short) secondNumber);
            } else if (firstNumber.getClass().equals(BigDecimal.class)) {

                returnVal = ((BigDecimal) firstNumber).compareTo((BigDecimal) secondNumber);
            } else if (firstNumber.getClass().equals(BigInteger.class)) {

                returnVal = ((BigInteger) firstNumber).compareTo((BigInteger) secondNumber);
            } else if (firstNumber.getClass().equals(Byte.class)) {

                returnVal = ((Byte) firstNumber).compareTo((Byte) secondNumber);
            } else {
                System.out.println(LOG_TAG + " - Parameters are not a subclass of Number that can be compared. " +
                        "First:" + firstNumber.getClass() + " Second:" + secondNumber.getClass());
            }
        }

        return returnVal;
    }

	public static double slopelength (double h, double v){
		return Math.sqrt(v*v+h*h);
	}

	/**
	 * Uses the absolute horizontal run, so the angle keeps the sign of v.
	 */
	public static double slopeangle (double h, double v){
		return Math.toDegrees(Math.atan2(v, Math.abs(h)));
	}
	
	/**
	 * Percent grade; for example, h=100 and v=5 gives 5.0.
	 */
	public static double slopegrade (double h, double v){
		return 100.00 * v / h;
	}
	
	public static double sloperatio (double h, double v){
		// Gives horizontal run per unit rise; for example, h=10 and v=1 gives 10.
		return 1/Math.tan(Math.atan2(v, Math.abs(h)));
	}


    /**
     * Returns the signed shortest difference a2-a1, in the range -180 to 180. For example, a1=350
     * and a2=10 gives 20.
     */
    public static double anglediff(double a1, double a2){
        double d = (a1-a2) % 360.0;
        if (d < 0.0) d+=360.0;
        if (d > 180.0) d-=360.0;
        return -d;
    }
	
	/**
	 * Wraps the sum into the range 0 to 360, because Java % keeps the sign of the dividend.
	 */
	public static double angleadd(double bearing, double distance){
		double d = (bearing + distance) % 360.0;
		if (d < 0.0) d+=360.0;
		return d;
	}
	

	public static double sloperun(double hypotenuse, double opposite){
		return (Math.sqrt(hypotenuse * hypotenuse - opposite * opposite));
	}
	
	//Linear Function
	public static double lfi(double m, double Xs, double Xe, double Ys, double Ye){
		return ((m-Xs)*(Ye-Ys)/(Xe-Xs)+Ys);
	}

    /**
     * Same as lfi, but clamped between Ys and Ye whichever of the two is larger.
     */
    public static double lfi_limit(double m, double Xs, double Xe, double Ys, double Ye){

        double beforehand = lfi(m, Xs, Xe, Ys, Ye);

        if(Ys < Ye) {
            return Math.max(Math.min(beforehand, Ye), Ys);
        }
        else {
            return Math.min(Math.max(beforehand, Ye), Ys);
        }
    }

	/**
	* Returns running average.
	*/
    public static double runningaverage(double lastDuration, double actualTotalValue, double changeInDuration, double lastValue) {

        if (lastDuration != 0f) {

            double currentDuration = lastDuration + changeInDuration;

            // lastTotal holds the new value weighted by the change in duration.
			double lastTotal = lastValue;
            lastTotal *= changeInDuration;

			return actualTotalValue * lastDuration / currentDuration + lastTotal / currentDuration;

        }

        return lastValue;
    }

    /**
     * Only the first length entries are used; length must not exceed the array size.
     */
    public static double sum(double input[], int length) {

        int i;
        double total = 0;

        for (i = 0; i < length; i++) {
            total += input[i];
        }

        return total;
    }

    public static double average(double input[], int length) {

        return sum(input, length) / length;
    }

    public static double standarddeviation(double input[], int length) {

        // An empty input returns 0, which avoids the 0/0 that average would give.
        if (length == 0) return 0;

        int i;
        double total = 0;

        double average = average(input, length);

        for (i = 0; i < length; i++) {
            total += (input[i]-average)*(input[i]-average);
        }

        // Divides by n, which makes this the population standard deviation.
        return Math.sqrt(total / length);
    }



    public static double m2ft(double x){ return x*3.280839895013123; }
	public static double ft2m(double x){ return x/3.280839895013123; }

	public static double m2km(double x){ return x/1000.0; }
	/**
	 * This factor is the float-rounded mile in metres, which differs slightly from 1609.344.
	 */
	public static double m2mi(double x){ return x/METRES_IN_MILE; }
    public static double mi2m(double x){ return x*METRES_IN_MILE; }

	public static double ms2kmh(double x){ return x*3.6; }
	public static double ms2mph(double x){ return x*2.23693629; }
	
	
	/**
	 * Initial great-circle bearing in degrees, in the range 0 to 360, with 0 meaning north.
	 */
	public static double bearingFromLatLon(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
		
		fromLatitude = Math.toRadians(fromLatitude);
		toLatitude = Math.toRadians(toLatitude);
		fromLongitude = Math.toRadians(fromLongitude);
		toLongitude = Math.toRadians(toLongitude);

		double y = Math.sin(toLongitude - fromLongitude) * Math.cos(toLatitude);
		double x = Math.cos(fromLatitude) * Math.sin(toLatitude) -
			Math.sin(fromLatitude) * Math.cos(toLatitude) * Math.cos(toLongitude - fromLongitude);
		double bearing = Math.atan2(y, x);
		bearing = Math.toDegrees(bearing);

		if (bearing<0.0) bearing+=360.0;

		return bearing % 360.0;
	}


    public static double distanceFromLatLon(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        double d = 0;

        // Identical points skip the calculation and return 0.
        if(fromLatitude!=toLatitude || fromLongitude!=toLongitude) {

            fromLatitude = Math.toRadians(fromLatitude);
            toLatitude = Math.toRadians(toLatitude);
            fromLongitude = Math.toRadians(fromLongitude);
            toLongitude = Math.toRadians(toLongitude);

            // Uses the spherical law of cosines with a mean Earth radius, giving a result in
            // metres. For very near points rounding can put the sum just above 1, where acos
            // gives NaN, so it is capped at 1.
            d = Math.acos(Math.min(1.0,
                    Math.sin(fromLatitude)*Math.sin(toLatitude)+
                            Math.cos(fromLatitude)*Math.cos(toLatitude)*
                                    Math.cos(toLongitude-fromLongitude))) * EARTH_RADIUS;

        }

        return d;
    }

    /**
     * Returns the destination as { latitude, longitude } in degrees; the values passed as
     * toLatitude and toLongitude are not read.
     */
    public static double[] locationfromlocationdistanceandbearing(
            double fromLatitude, double fromLongitude, double bearing, double distance,
            double toLatitude, double toLongitude){

        // Converts the distance to an angular distance in radians.
        distance /= EARTH_RADIUS;
        bearing = Math.toRadians(bearing);

        fromLatitude = Math.toRadians(fromLatitude);
        fromLongitude = Math.toRadians(fromLongitude);

        toLatitude = Math.asin( Math.sin(fromLatitude)*Math.cos(distance) +
                Math.cos(fromLatitude)*Math.sin(distance)*Math.cos(bearing) );

        toLongitude = fromLongitude + Math.atan2(
                Math.sin(bearing)*Math.sin(distance)*Math.cos(fromLatitude),
                Math.cos(distance)-Math.sin(fromLatitude)*Math.sin(toLatitude));

        // Normalises the longitude into the range -pi to pi.
        toLongitude = (toLongitude + 3*Math.PI) % (Math.PI*2) - Math.PI;

        return new double[] { Math.toDegrees(toLatitude), Math.toDegrees(toLongitude) };
    }

}
