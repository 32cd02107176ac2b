package Executor;

//Time between the executor's answer to a file verification (start) and the arrival of the file (stop)
public class Speedometer {

    public static long start;
    public static long stop;

    public static String getSpeedStr() {
        return (stop - start) + " ms";
    }
}
