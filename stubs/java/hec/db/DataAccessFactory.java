// Stand-in for hec.db.DataAccessFactory: the base of the data-access factories.
package hec.db;

public interface DataAccessFactory
{
}
