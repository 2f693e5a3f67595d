package wcds.dbi.server;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.lang.Const;

import java.io.Serializable;
import java.sql.Connection;

import rma.util.RMAConst;
import rma.util.RMAIO;

import wcds.dbi.DbiProperties;
import wcds.dbi.jni.OraLib;
import wcds.lang.Action;

/**
JNI Time Series JDBC Object.  This class implements the processing of Time Series
Objects into Oracle.

@see hec.data.tx.DataSetTx
*/
public class JniTimeSeriesJdbcObject extends TimeSeriesJdbcObject
{

  /**
   * Used to log the action type.
   */
  public static final String RETRIEVE = "Retrieve";
  /**
   * Used to log the action type.
   */
  public static final String STORE = "Store";

  public JniTimeSeriesJdbcObject(Connection c)
  {
    super(c);
  }

  public JniTimeSeriesJdbcObject(Action action, Connection c)
  {
    super(action, c);
  }

  /**
   * Retrieve time series info or time series values.
   */
  public void retrieve()
  {
    // The data type decides the path, checked in this order. Any other type does nothing, and the
    // action is not marked processed here.
    Serializable obj = _action.getData();
    if(obj instanceof DescriptionTx)
    {
      long t1 = System.currentTimeMillis();
      super.getTsInfo();
      // At level 0 or below, the timing log is skipped.
      if(DbiProperties.MESSAGE_LEVEL <= 0) return;
      long t2 = System.currentTimeMillis();
      log(t1, t2, RETRIEVE);
    }
    else if(obj instanceof DataSetTxTemplate)
    {
      long t1 = System.currentTimeMillis();
      OraLib.retrieveTimeSeries(Thread.currentThread(), _action);
      if(DbiProperties.MESSAGE_LEVEL <= 0) return;
      long t2 = System.currentTimeMillis();
      log(t1, t2, RETRIEVE);
    }
  }

  /**
   * Store a time series key or time series values.
   */
  public void store()
  {
    Serializable obj = _action.getData();
    if(obj instanceof DescriptionTx)
    {
        // Storing a key is neither timed nor logged.
        super.storeKey();
    }
    else if(obj instanceof DataSetTx)
    {
      long t1 = System.currentTimeMillis();

      OraLib.storeTimeSeries(Thread.currentThread(), _action);

      // A negative level still reaches log(), but nothing prints there, because every branch needs
      // level 1 or more.
      if(DbiProperties.MESSAGE_LEVEL == 0) return;
      long t2 = System.currentTimeMillis();
      log(t1, t2, STORE);
    }
  }

  /**
   * Processes logging from <code>store()</code> and <code>retrieve()</code>.
   * Level 1 prints a summary line, level 2 adds the template description
   * and any error text, level 3 adds the current time, level 4 prints the
   * valid values among the first 10 and higher levels print all valid values.
   * @param t1 Start time
   * @param t2 Finish time
   * @param type Process type
   */
  public void log(long t1, long t2, String type)
  {
    // Unprocessed actions log nothing.
    if(!_action.getProcessed()) return;
    Object o = _action.getData();
    StringBuffer sb = new StringBuffer();
    String returnValue = _action.getReturnValue().trim();
    if(DbiProperties.MESSAGE_LEVEL >= 1)
    {
      sb.append("From: ");
      sb.append(_action.getFrom());
      sb.append(", ");
      if(o != null && o instanceof DataSetTx)
      {
	int numvals = ((DataSetTx)o).getNumberValues();
	sb.append(numvals);
	sb.append(" vals, ");
      }
      sb.append(type);
      if(type.equals(STORE))
      {
	String storeOption = Const.getRule(_action.getOption());
	if(storeOption != null)
	{
	  sb.append(":");
	  sb.append(storeOption);
	}
      }
      sb.append(", ");
      sb.append(t2 - t1);
      sb.append(" ms.");
      // "t" in any case and "No Values in Time Window." count as success. Example line: "From:
      // <from>, 24 vals, Store, 15 ms."
      if(!returnValue.equalsIgnoreCase("t") && !returnValue.equalsIgnoreCase("No Values in Time Window."))
	sb.append(" ERROR.");
      System.out.println(sb.toString());
    }
    if(DbiProperties.MESSAGE_LEVEL >= 2)
    {
      if(o != null && o instanceof DataSetTxTemplate)
      {
	DataSetTxTemplate templ = (DataSetTxTemplate)o;
	// The buffer is reused, so each line clears it first.
	sb.setLength(0);
	sb.append("  ");
	sb.append(templ.getDescriptionTx().toString());
	sb.append(", Units=");
	sb.append(templ.getUnits().toString());
	System.out.println(sb.toString());
      }
      // At level 2 a "No Values in Time Window." reply is printed as well.
      if(!returnValue.equalsIgnoreCase("t"))
      {
	sb.setLength(0);
	sb.append("  ");
	sb.append(returnValue);
	System.out.println(sb.toString());
      }
    }
    if(DbiProperties.MESSAGE_LEVEL >= 3)
    {
      String d = RMAIO.formatDate(t2);
      if (d != null)
      {
	sb.setLength(0);
	sb.append("  Current Time (GMT):");
	sb.append(d);
	System.out.println(sb.toString());
      }
    }
    if(DbiProperties.MESSAGE_LEVEL >= 4)
    {
      if (o != null && o instanceof DataSetTx)
      {
	DataSetTx ts = (DataSetTx)o;
	double[] vals = ts.getValues();
	long[] times = ts.getTimes();
	if (vals != null && times != null)
	{
	  sb.setLength(0);
	  sb.append("  ");
	  int stopAt = vals.length;
	  int breakAt = vals.length;
	  // Level 4 scans only the first 10 entries and prints only the valid ones among them, so it
	  // may show fewer than 10.
	  if (DbiProperties.MESSAGE_LEVEL == 4) breakAt = 10;
	  boolean first = true;
	  int count = 0;
	  for (int ii = 0; (ii < breakAt && ii < stopAt); ii++)
	  {
	    // Values and times share an index, so times must be at least as long as values.
	    if(RMAConst.isValidValue(vals[ii]))
	    {
	      if (!first) sb.append(", ");
	      // Wrap the output line after about 50 characters
	      if (count >= 50)
	      {
		count = 0;
		sb.append("\n  ");
	      }
	      if (first) first = false;
	      int oldl = sb.length();
	      sb.append(RMAIO.formatDate(times[ii]));
	      sb.append("  ");
	      sb.append(RMAIO.toTable(vals[ii]));
	      int newl = sb.length();
	      count += (newl - oldl);
	    }
	  }
	  System.out.println(sb.toString());
	}
      }
    }
  }
}
