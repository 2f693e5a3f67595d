// Stand-in for hec.data.extractpost.ListStatisticsModel: what an extract or a post moved.
package hec.data.extractpost;

public class ListStatisticsModel implements java.io.Serializable
{
}
