// Stand-in for hec.data.usgsRating.GeneralizedRating: one rating (the JDBC object that names it is deprecated).
package hec.data.usgsRating;

public class GeneralizedRating implements java.io.Serializable
{
}
