/*
 * Serves time series actions from a DSS file instead of a database: retrieve actions (1000) are
 * read through TsTranslator.dssToTs, add actions (2000) are written through TsTranslator.tsToDss,
 * and any other code is answered with an error text. The file path and both mapping property sets
 * are loaded once, when the class and each instance are created, and reads and writes share them.
 * Each action ends marked processed, with "T" as its return value on success or a message
 * otherwise. Because jdbcProcessAction hands off to cacheProcessAction, actions drained by the
 * JdbcCache run loop take the same route; pruning, init and setCatalog do nothing.
 */
package wcds.dbi.server;

import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;

import java.util.Properties;

import rma.util.Timer;

import wcds.dbi.DbiProperties;
import wcds.dbi.TsTranslator;
import wcds.lang.Action;
import wcds.lang.WcdsProperties;

/**
 Cache that reads and writes time series through a DSS file, using the
 mapping files named in <code>DbiProperties</code>.
 */
public class DssCache extends JdbcCache
{
  static String _dssFilePath = DbiProperties.getProperty("cwms.dbi.DssCacheFile");
  static String _dssToTsMappingFilePath = DbiProperties.getProperty("cwms.dbi.DssToTsCacheMappingFile");
  static String _tsToDssMappingFilePath = DbiProperties.getProperty("cwms.dbi.TsToDssCacheMappingFile");
  /**
   * Maps a time series description string to a DSS path; dssRead and dssWrite both use this
   * mapping.
   */
  Properties _tsToDssMappingProp = TsTranslator.getListProperties(_tsToDssMappingFilePath);
  Properties _dssToTsMappingProp = TsTranslator.getListProperties(_dssToTsMappingFilePath);
  public DssCache() { _actionClassName = DbiProperties.getProperty("cwms.dbi.TimeSeriesActionObject"); }
  protected void init() { }
  public void setCatalog(Object catalog)
  {
  }
  public void cacheProcessAction(Action tsAction)
  {
    if(tsAction != null)
    {
      // 1000 = retrieve, 2000 = add
      if(tsAction.getAction() == 1000) dssRead(tsAction);
      else if(tsAction.getAction() == 2000) dssWrite(tsAction);
      else
      {
        // Unknown codes are marked processed here, since neither DSS method runs to do it.
        tsAction.setReturnValue("WCDS-640 DSS CACHE Could not process action.");
        tsAction.setProcessed(true);
      }
      // Applied after every branch, so dssWrite actions are also tagged here.
      tsAction.setProcessedBy("DSS CACHE");

    }

  }
  protected void jdbcProcessAction(Action tsAction) { cacheProcessAction(tsAction); }
  public void cacheJdbcAction(Action tsAction) {}
  protected void pruneCache() { }

  protected void dssWrite(Action tsAction)
  {

    String tname = "DSC";
    String tkey = tsAction.getDescription();
    Timer timer = new Timer(tname);
    Timer ptimer = tsAction.getTimer();
    // Links this timer to the caller's process so the START and FINISH lines can be matched to the
    // request.
    if(ptimer != null) timer.setProcess(ptimer.getProcess());
    timer.setDescription(tkey);
    System.out.println(timer.toString() + " START");
    DataSetTx tsds = (DataSetTx)tsAction.getData();

    try
    {
      int err = TsTranslator.tsToDss(_tsToDssMappingProp, _dssFilePath, tsds);
      // A result of -1 or -2 becomes an error text and 0 or more becomes "T". Any other negative
      // result leaves the return value as it was.
      if (err == -1)
      {
      tsAction.setReturnValue("The DSS Path was undefined or defined incorrectly.");
      }
      else if (err == -2)
      {
      tsAction.setReturnValue( "Error interpolating the Time Series.");
      }
      else if (err >= 0) tsAction.setReturnValue("T");
    }
    catch(Exception e)
    {
      System.out.println("Error in DssCache.dssWrite()  " + e);
      tsAction.setReturnValue("Error writing the DSS file: " + e);
    }
    // Reached even after an exception, so a failed write still counts as processed.
    tsAction.setProcessed(true);
    timer.stop();
    System.out.println(timer.toString() + "  DSS WRITE FINISH");

  }

  protected void dssRead(Action tsAction)
  {
    String tname = "DSC";
    String tkey = tsAction.getDescription();
    Timer timer = new Timer(tname);
    Timer ptimer = tsAction.getTimer();
    if(ptimer != null) timer.setProcess(ptimer.getProcess());
    timer.setDescription(tkey);
    System.out.println(timer.toString() + " START");

    DataSetTx tsds = (DataSetTx)tsAction.getData();
    DescriptionTx tsdesc = tsds.getDescriptionTx();
    DataSetTx returnTsds = null;
    try
    {
      // The mapped value may carry extra fields after a ';'
      String dssPathPlus = _tsToDssMappingProp.getProperty(tsdesc.toString());
      // A mapped value of "PATH;extra" yields "PATH". An unmapped description gives null here,
      // which throws, and the action then reports no data to read.
      int idx = dssPathPlus.indexOf(";");
      String dssPath = dssPathPlus;
      if (idx != -1) dssPath = dssPathPlus.substring(0, idx);
      if (WcdsProperties.WCDS_DEBUG >= 1)
	System.out.println("dssread " + tsdesc.toString() + " = " + dssPath);
      // The read window is the requested data set's start and end times.
      long[] timewindow = new long[2];
      timewindow[0] = tsds.getStartTime();
      timewindow[1] = tsds.getEndTime();
      returnTsds = TsTranslator.dssToTs(_dssToTsMappingProp, _dssFilePath, dssPath, null, null, timewindow);
    }
    catch(Exception e) { System.out.println("Error in DssCache.dssRead()  " + e); }
    if(returnTsds == null) tsAction.setReturnValue("There was no data to read.");
    else
    {
      tsAction.setData(returnTsds);
      tsAction.setReturnValue("T");
    }
    tsAction.setProcessed(true);
    tsAction.setProcessedBy("DSS CACHE");
    timer.stop();
    System.out.println(timer.toString() + "  DSS READ FINISH");
  }
}
