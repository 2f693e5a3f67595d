/*
 * Answers catalog retrieve requests. retrieve reads the CatalogTemplate carried by the action and
 * picks a DAO catalog query by the template's table name. buildCatalog turns the query's rows into
 * a Catalog of string cells. The catalog, or an error message, is written back into the same
 * action, which is then marked processed. The DAO is built once from the connection given at
 * construction, and that connection is also passed to every query.
 */
package wcds.dbi.server;

import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.meta.CountyCatalogQuery;
import hec.data.meta.DescriptionTxCatalogQuery;
import hec.data.meta.LocationCatalogQuery;
import hec.data.meta.ParameterCatalogQuery;
import hec.data.meta.StateCatalogQuery;
import hec.data.meta.TimeZoneCatalogQuery;
import hec.db.DbIoException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.lang.Action;

public class CatalogJdbcObject extends JdbcObject {

	/**
	 * Built from the same connection held in _connection, and each query method also passes
	 * _connection to it explicitly.
	 */
	private CwmsDbCat catalogDao;

	public CatalogJdbcObject(Action action, Connection c) 
	{
		super(action, c);
		catalogDao = CwmsDbServiceLookup.buildCwmsDb(CwmsDbCat.class, c);
	}

	@Override
	protected void delete() {

	}

	@Override
	protected void keyUpdate() {

	}

	@Override
	protected void store() {

	}

	protected void add() {

	}

	protected void update() 
	{

	}

	@Override
	protected void retrieve() 
	{

		// The cast and getTable run before the try block, so a failure here leaves retrieve
		// without setting a return value or the processed flag.
		CatalogTemplate catalogTemplate = (CatalogTemplate) _action.getData();
		String tableName = catalogTemplate.getTable();

		Catalog catalog = null;

		try 
		{
			// Only successful retrievals print the elapsed time, which covers the query and the
			// row copying.
			long t1 = System.currentTimeMillis();

			// Matching is exact and case-sensitive. A name that matches none of the six branches
			// leaves catalog null, so the action still gets "T" with null data.
			if (tableName.equals("cwms_cat.cat_ts_desc")) 
			{
				catalog = getTimeSeriesCatalog();
			} 
			else if (tableName.equals("cwms_cat.cat_location")) 
			{
				catalog = getLocationCatalog();
			} 
			else if (tableName.equals("cwms_cat.cat_parameter")) 
			{
				catalog = getParameterCatalog();
			} 
			else if (tableName.equals("cwms_cat.cat_state")) 
			{
				catalog = getStateCatalog();
			}
			else if (tableName.equals("cwms_cat.cat_county")) 
			{
				catalog = getCountyCatalog();
			} 
			else if (tableName.equals("cwms_cat.cat_timezone")) 
			{
				catalog = getTimeZoneCatalog();
			} 

			// "T" marks success. On failure the return value is the exception message instead, and
			// setData is skipped, so the data stays the original template.
			_action.setReturnValue("T");
			_action.setData(catalog);

			long t2 = System.currentTimeMillis();

			System.out.println("***** Catalog Retrieve Operation took : " + (t2 - t1) + " milliseconds.");

		} 
		catch (DbIoException e) 
		{
			// This arrives from the query helpers, which wrap SQLException. Only its message is
			// reported and no stack trace is printed.
			_action.setReturnValue(e.getMessage());
		} 
		catch (Exception e) 
		{
			_action.setReturnValue(e.getMessage());
			System.out.println("Error: Processing CATALOG Retrieve");
			e.printStackTrace();
		}

		// Reached after success and after either catch, so the caller can see the action was
		// handled.
		_action.setProcessed(true);
	}

	private Catalog getTimeZoneCatalog() throws DbIoException 
	{
		// Try-with-resources closes the result set once buildCatalog has copied all rows, and also
		// when it throws.
		try (ResultSet catalogResults = catalogDao.catTimezone( _connection ))
		{
			CatalogTemplate catalogTemplate = TimeZoneCatalogQuery.getTimeZoneCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	private Catalog getCountyCatalog() throws DbIoException 
	{			
		String stateId = null;	//everything, or specify a state id here
		
		try (ResultSet catalogResults = catalogDao.catCounty( _connection, stateId ))
		{
			CatalogTemplate catalogTemplate = CountyCatalogQuery.getCountyCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	private Catalog getStateCatalog() throws DbIoException 
	{
		try (ResultSet catalogResults = catalogDao.catState(_connection))
		{
			CatalogTemplate catalogTemplate = StateCatalogQuery.getStateCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	private Catalog getParameterCatalog() throws DbIoException 
	{
		String officeId = null;

		try (ResultSet catalogResults = catalogDao.catParameter(_connection, officeId))
		{
			CatalogTemplate catalogTemplate = ParameterCatalogQuery.getParameterCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	private Catalog getLocationCatalog() throws DbIoException 
	{
		boolean baseLocOnly = false;
		// Location elevations are requested in meters.
		String elevationUnit = "m";
		String officeId = null; //everything
		String categoryId = null;
		String groupId = null;
		
		try (ResultSet catalogResults = catalogDao.catLocation(_connection, officeId, baseLocOnly, categoryId, groupId, elevationUnit))
		{
			CatalogTemplate catalogTemplate = LocationCatalogQuery.getLocationCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	private Catalog getTimeSeriesCatalog() throws DbIoException 
	{
		String officeId = null;
		String locationCategory = null;
		String locationGroup = null;
		String tsCategory = null;
		String tsGroup = null;
		String tsSubselectString = null;

		try (ResultSet catalogResults = catalogDao.catTsId(_connection, officeId, locationCategory, locationGroup, tsCategory, tsGroup, tsSubselectString))
		{
			CatalogTemplate catalogTemplate = DescriptionTxCatalogQuery.getDescriptionTxCatalogTemplate();
			return buildCatalog(catalogTemplate, catalogResults);
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}
	}

	/**
	 * Copies every row into memory before the result set is closed. Each row is read column by
	 * column in template order, so with columns [A, B] and three result rows, tableData becomes
	 * three lists of two strings each. An empty result set yields a Catalog with no rows.
	 */
	private Catalog buildCatalog(CatalogTemplate catalogTemplate, ResultSet catalogResults) throws DbIoException {

		List<List<String>> tableData = new ArrayList<List<String>>();

		String[] columns = catalogTemplate.getColumnNames();
		try 
		{
			while (catalogResults.next()) 
			{
				List<String> row = new ArrayList<String>();
				for (String columnName : columns) 
				{
					// Reads by column label, so a template column missing from the result set
					// throws SQLException, which is rethrown as DbIoException.
					String value = catalogResults.getString(columnName);
					row.add(value);
				}
				tableData.add(row);
			}
		} 
		catch (SQLException e) 
		{
			throw new DbIoException(e);
		}

		return new Catalog(catalogTemplate, tableData);
	}
}
