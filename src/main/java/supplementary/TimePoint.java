package supplementary;

//A point in time of an OPC reading
public class TimePoint {
}
