// Stand-in for hec.lang.Transaction: a unit of work with its transaction type code.
package hec.lang;

public interface Transaction extends java.io.Serializable
{
	public int getTransactionType( );
}
