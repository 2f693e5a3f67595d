// Stand-in for usace.cwms.db.dao.util.services.CwmsDbServiceLookup: gives the JDBC implementation
// of a database-access interface (CwmsDbTs, CwmsDbCat, CwmsDbSec) on the stand-in schema.
package usace.cwms.db.dao.util.services;

import java.sql.Connection;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;
import usace.cwms.db.dao.ifc.sec.CwmsDbSec;
import usace.cwms.db.dao.ifc.ts.CwmsDbTs;

public class CwmsDbServiceLookup
{
	/**
	 * Each call of the implementation takes its connection, so this one is not kept.
	 */
	public static <T> T buildCwmsDb( Class<T> type, Connection connection )
	{
		Object dao;
		if (type == CwmsDbTs.class)
		{
			dao = new CwmsDbTsJdbc();
		}
		else if (type == CwmsDbCat.class)
		{
			dao = new CwmsDbCatJdbc();
		}
		else if (type == CwmsDbSec.class)
		{
			dao = new CwmsDbSecJdbc();
		}
		else
		{
			throw new IllegalArgumentException("No database implementation of " + type.getName());
		}
		return type.cast(dao);
	}
}
