/*
 * Base class for objects that apply one Action over a JDBC Connection. processAction sends the
 * action to one of four abstract operations. An UpdateAction is checked first, so it goes to
 * keyUpdate whatever its code. Otherwise 1000 means retrieve, 2000 store and 3000 delete, and any
 * other code is marked processed with an error text. The action must be supplied, either through
 * setAction or the two-argument constructor, before processAction is called; with no action,
 * processAction does nothing.
 */
package wcds.dbi.server;

import java.sql.Connection;

import rma.util.RMAIO;

import wcds.lang.Action;
import wcds.lang.UpdateAction;
import wcds.lang.WcdsProperties;

/**
 JDBC Object
 */
public abstract class JdbcObject
{
  protected Connection _connection = null;
  protected Action _action = null;
  /**
   * JDBC logging level, read from the system property
   * <code>cwms.dbi.jdbc.debug</code>.
   */
  public static int debug = RMAIO.parseInt(System.getProperty ("cwms.dbi.jdbc.debug", "0"));
  /**
   * JDBC Code Logging level, read from the system property
   * <code>cwms.debug</code>.
   */
  public static int debugcode = RMAIO.parseInt(System.getProperty ("cwms.debug", "0"));

  public JdbcObject(Connection c) { _connection = c; }

  public JdbcObject(Action action, Connection c)
  {
    this(c);
    setAction(action);
  }

  /**
   * Set the action to be processed.
   */
  public void setAction(Action action)
  {
    _action = action;
  }

  protected abstract void delete();

  protected abstract void keyUpdate();

  protected abstract void retrieve();

  protected abstract void store();

  public final void processAction()
  {
    if(_action != null)
    {
      if(_action instanceof UpdateAction)
      {
	if (WcdsProperties.WCDS_DEBUG >= 1) System.out.println(Thread.currentThread().getName() + " KEY_UPDATE");
	keyUpdate();
      }
      else if(_action.getAction() == 1000)
      {
	if (WcdsProperties.WCDS_DEBUG >= 1) System.out.println(Thread.currentThread().getName() + " RETRIEVE");
	retrieve();
      }
      else if(_action.getAction() == 2000)
      {
	if (WcdsProperties.WCDS_DEBUG >= 1) System.out.println(Thread.currentThread().getName() + " ADD");
	store();
      }
      else if(_action.getAction() == 3000)
      {
	if (WcdsProperties.WCDS_DEBUG >= 1) System.out.println(Thread.currentThread().getName() + " DELETE");
	delete();
      }
      else
      {
	_action.setReturnValue("Transaction has an undefined request.");
	_action.setProcessed(true);
      }
      // Set after every dispatched case, so this overwrites any processedBy value a subclass
      // operation assigned.
      _action.setProcessedBy("JDBC");
    }
    if (WcdsProperties.WCDS_DEBUG >= 2 && _action != null)
      System.out.println(Thread.currentThread().getName()
              + " JDBC Processed: " + _action.getProcessed()
              + "  " + _action.getProcessedBy()
              + " " + _action.getReturnValue());
  }

  public Connection connection() { return _connection; }
  /**
   * Only drops the reference; the connection is not closed here.
   */
  public void clearConnection() { _connection = null; }

}
