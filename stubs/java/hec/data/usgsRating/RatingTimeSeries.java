// Stand-in for hec.data.usgsRating.RatingTimeSeries: ratings over time (the JDBC object that names it is deprecated).
package hec.data.usgsRating;

public class RatingTimeSeries implements java.io.Serializable
{
}
