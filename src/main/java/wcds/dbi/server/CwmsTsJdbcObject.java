/*
 * Handles time-series actions against the CWMS database. Each public method reads its input from
 * the shared _action, calls the CwmsDbTs service built on the same JDBC connection, and reports
 * the outcome by setting the action's return value and processed flag. A return value of "t" means
 * success and "f" means an id was not created; other strings carry the no-data notice or formatted
 * SQL error text. retrieve turns result rows into a DataSetTx that replaces the action's template,
 * store either stores values or creates an id, and keyUpdate and delete rename or remove a series.
 * retrieve, createId and storeData end by calling log when DbiProperties.MESSAGE_LEVEL is above
 * zero, and log prints more detail at each higher level.
 */
package wcds.dbi.server;

import hec.data.DataSetException;
import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.lang.Const;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import rma.util.RMAConst;
import rma.util.RMAIO;

import usace.cwms.db.dao.ifc.ts.CwmsDbTs;
import usace.cwms.db.dao.util.services.CwmsDbServiceLookup;

import wcds.dbi.DbiProperties;
import wcds.lang.Action;
import wcds.lang.UpdateAction;

public class CwmsTsJdbcObject extends TimeSeriesJdbcObject {
    public static final String RETRIEVE = "Retrieve";
    public static final String STORE = "Store";
    private CwmsDbTs _cwmsTs;
    /**
     * Used only when reading DATE_TIME in retrieve, so stored times are read as GMT whatever the
     * JVM's default time zone is.
     */
    private Calendar gmtCalendar;

    /**
     * Both constructors set up the same state. The CwmsDbTs service is built for connection c, and
     * every call on it also passes _connection.
     */
    public CwmsTsJdbcObject(Connection c) {
        super(c);
        this.gmtCalendar = Calendar.getInstance();
        this.gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        this._cwmsTs = CwmsDbServiceLookup.buildCwmsDb(CwmsDbTs.class, c);
    }

    public CwmsTsJdbcObject(Action action, Connection c) {
        super(action, c);
        this.gmtCalendar = Calendar.getInstance();
        this.gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        this._cwmsTs = CwmsDbServiceLookup.buildCwmsDb(CwmsDbTs.class, c);
    }

    /**
     * A default-constructed Units serves as the marker for "no units requested", because retrieve
     * compares the template's units against it with equals.
     */
    Units undefUnits = new Units();

    /**
     * Expects the action data to be a DataSetTxTemplate, which supplies the time window, units and
     * description. On success the action data is replaced by a DataSetTx, and log later inspects
     * that object. Rows are first gathered into TimeValueQuality holders because the row count is
     * not known until the result set is used up; they are then copied into fixed-size arrays.
     */
    public void retrieve() {
        DataSetTxTemplate templ = (DataSetTxTemplate) _action.getData();
        long t1 = System.currentTimeMillis();
        ResultSet ors = null;

        try {
            DescriptionTx desctx = templ.getDescriptionTx();
            String officeId = desctx.getOfficeId();
            String[] timeSeriesDesc = {desctx.toString()};
            Units units = templ.getUnits();
            String[] strUnits = {units.toString()};
            // When no units were requested, the parameter's own units string is used instead.
            // strUnits[0] is read again later, so the returned DataSetTx is labelled with the
            // units actually sent to the database.
            if (units.equals(undefUnits)) {
                strUnits[0] = desctx.getParameter().getUnitsString();
            }
            Timestamp startTime = new Timestamp(templ.getStartTime());
            Timestamp endTime = new Timestamp(templ.getEndTime());

            Number inclusive = 1;
            boolean maxVersion = true;
            Timestamp versionDate = null; // inputed to simplify the signature
            // of retrieve.
            boolean trim = false;
            Timestamp[] transactionTime = new Timestamp[1]; // this is pure output
            // value is not
            // inputed to
            // retrieve, just simplifies the
            // signature

            ors = _cwmsTs.retrieve(_connection, officeId, timeSeriesDesc, strUnits, versionDate, maxVersion,
                    startTime, endTime, inclusive, trim, transactionTime);

            List tvqList = new ArrayList();

            // Rows with a null DATE_TIME are dropped, so the output can hold fewer points than the
            // result set had rows.
            while (ors.next()) {
                Timestamp tstamp = ors.getTimestamp("DATE_TIME", gmtCalendar);
                Object val = ors.getObject("VALUE");
                Object qual = ors.getObject("QUALITY_CODE");

                if (tstamp != null) {
                    TimeValueQuality tvq = new TimeValueQuality();
                    tvq.time = tstamp.getTime();
                    // A SQL NULL VALUE comes back from getObject as null, fails the instanceof
                    // test and becomes RMAConst.UNDEFINED_DOUBLE, so a missing value still keeps
                    // its time slot.
                    if (val instanceof Number) {
                        tvq.value = ((Number) val).doubleValue();
                    } else {
                        tvq.value = RMAConst.UNDEFINED_DOUBLE;

                    }
                    // A null or non-numeric quality code leaves tvq.quality null, and the copy
                    // loop then sets no quality for that point.
                    if (qual instanceof Number) {
                        tvq.quality = (Number) qual;
                    }
                    tvqList.add(tvq);
                }
            }
            ors.close();
            System.out.println("# of Values Retrieved: " + tvqList.size());
            // An empty result is reported with the no-data notice rather than as an error. log
            // recognises this exact string and does not mark it ERROR. In this case the action
            // data remains the template.
            if (tvqList.size() < 1) {
                _action.setReturnValue("No Values in Time Window.");
                _action.setProcessed(true);
            } else {
                long[] times = new long[tvqList.size()];
                double[] values = new double[tvqList.size()];
                // qualityTx stays null when no row had a numeric quality code, and the DataSetTx
                // is then built without quality. Example: of three rows, if only the second has a
                // code, one QualityTx of size 3 is created and only index 1 is set.
                QualityTx qualityTx = null;
                for (int ii = 0; ii < times.length; ii++) {
                    TimeValueQuality tvq = (TimeValueQuality) tvqList.get(ii);
                    times[ii] = tvq.time;
                    values[ii] = tvq.value;
                    if (tvq.quality != null) {
                        if (qualityTx == null) {
                            // lazy creation to avoid creating quality array for
                            // unused data
                            qualityTx = new QualityTx(tvqList.size());
                        }
                        qualityTx.setIntegerAt(tvq.quality.intValue(), ii);
                    }
                }

                boolean preserveRejectedAndMissingValues = templ.getPreserveRejectedAndMissingValues();
                long maxTimeGap = templ.getMaxTimeGap();
                DescriptionTx description = new DescriptionTx(timeSeriesDesc[0]);
                long tStartTime = templ.getStartTime();
                long tEndTime = templ.getEndTime();
                // The template is rebuilt with the original times and options but with the
                // resolved units, so a request with undefined units returns data labelled with the
                // parameter's units.
                units = new Units(strUnits[0]);
                templ = new DataSetTxTemplate(description, tStartTime, tEndTime, units, preserveRejectedAndMissingValues,
                        maxTimeGap);
                DataSetTx dstx = new DataSetTx(templ, times, values, qualityTx, units);
                _action.setData(dstx);
                _action.setReturnValue("t");
                _action.setProcessed(true);
            }
        } catch (SQLException e) {

            int noDataErrorCode = 1403;

            if (e.getErrorCode() == noDataErrorCode) {
                // ORA-01403: no data found
                _action.setReturnValue("No Values in Time Window.");
                _action.setProcessed(true);
            } else {
                // Any SQL error code other than no-data is returned as formatted state, code and
                // message text, and log marks that as ERROR.
                e.printStackTrace();
                StringBuffer sb = new StringBuffer();
                sb.append("SQLException: State      = ");
                sb.append(e.getSQLState());
                sb.append("\n");
                sb.append("              Error Code = ");
                sb.append(e.getErrorCode());
                sb.append("\n");
                sb.append("              Message    = ");
                sb.append(e.getMessage());
                _action.setReturnValue(sb.toString());
                _action.setProcessed(true);
            }
        } catch (DataSetException e) {
            e.printStackTrace();
            StringBuffer sb = new StringBuffer();
            sb.append(e.getMessage());
            _action.setReturnValue(sb.toString());
            _action.setProcessed(true);
        } finally {
            // an error while reading the rows leaves the result set open otherwise
            try {
                if (ors != null)
                    ors.close();
            } catch (SQLException e) {
            }
        }

        // Timing is logged only when the message level is positive; log itself adds further detail
        // at levels 1 through 4 and above.
        if (DbiProperties.MESSAGE_LEVEL <= 0)
            return;

        long t2 = System.currentTimeMillis();
        log(t1, t2, RETRIEVE);
    }

    /**
     * Holder for one row, filled while the result set is scanned; quality is null when the row's
     * quality code was not numeric.
     */
    private class TimeValueQuality {
        public double value;
        public long time;
        public Number quality;

        public TimeValueQuality() {

        }
    }

    /**
     * Chooses the path by the type of the action data: a DataSetTx is stored as values, and a
     * DescriptionTx creates the series id. Any other type makes no database call and sets neither
     * the return value nor the processed flag.
     */
    public void store() {
        Object o = _action.getData();

        if (o instanceof DataSetTx)
            storeData((DataSetTx) o);
        else if (o instanceof DescriptionTx)
            createId((DescriptionTx) o);
    }

    /**
     * Creates the series identifier in the database. A positive returned code is reported as "t"
     * and anything else as "f".
     */
    private void createId(DescriptionTx desctx) {

        long t1 = System.currentTimeMillis();

        try {

            String timeseriesId = desctx.toString();
            String officeId = desctx.getOfficeId();
            int secsUtcOffset = desctx.getUtcIntervalOffset();
            // Integer division turns the offset from seconds into minutes. For example, 3600 s
            // gives 60, and 90 s is truncated to 1.
            int minsUtcOffset = secsUtcOffset / 60;
            int intervalForward = -1;
            int intervalBackward = -1;
            boolean versioned = false;
            boolean activeFlag = true;
            BigInteger code = _cwmsTs.createTsCodeBigInteger(this._connection, officeId, timeseriesId, minsUtcOffset,
                    intervalForward, intervalBackward, versioned, activeFlag);
            // The BigInteger code is narrowed with longValue before the sign test.
            if (code.longValue() > 0) {
                _action.setReturnValue("t");
            } else
                _action.setReturnValue("f");

            _action.setProcessed(true);

        } catch (SQLException e) {
            e.printStackTrace();
            StringBuffer sb = new StringBuffer();
            sb.append("SQLException: State      = ");
            sb.append(e.getSQLState());
            sb.append("\n");
            sb.append("              Error Code = ");
            sb.append(e.getErrorCode());
            sb.append("\n");
            sb.append("              Message    = ");
            sb.append(e.getMessage());
            _action.setReturnValue(sb.toString());
            _action.setProcessed(true);
        }

        if (DbiProperties.MESSAGE_LEVEL <= 0)
            return;

        long t2 = System.currentTimeMillis();
        log(t1, t2, STORE);
    }

/**
 * Stores the data set's times, values and optional quality under the store rule named by the
 * action option. The count passed to the database is times.length.
 */
private void storeData(DataSetTx dstx) {
        int iStoreRule = _action.getOption();
        // log applies the same option-to-rule mapping again to label STORE entries.
        String storeRule = Const.getRule(iStoreRule);
        boolean overrideProtection = _action.getOverrideProtection();
        long t1 = System.currentTimeMillis();

        try {
            // Currently, only stores unversioned data

            DescriptionTx descriptionTx = dstx.getDescriptionTx();
            String timeSeriesDesc = descriptionTx.toString();
            String officeId = descriptionTx.getOfficeId();
            String units = dstx.getUnits().toString();

            long[] times = dstx.getTimes();
            double[] values = dstx.getValues();
            QualityTx qualityTx = dstx.getQualityTx();
            // If the data set has no QualityTx, quality is passed as null.
            int[] quality = null;
            if (qualityTx != null)
                quality = qualityTx.getIntQuality();

            Timestamp versionDate = null;

            // Restarting the clock here makes the logged time cover only the database store and
            // the steps after it, not the setup above.
            t1 = System.currentTimeMillis();

            _cwmsTs.store(_connection, officeId, timeSeriesDesc, units, times, values, quality, times.length, storeRule,
                    overrideProtection, versionDate);

            _action.setReturnValue("t");
            _action.setProcessed(true);

        } catch (SQLException e) {
            e.printStackTrace();
            StringBuffer sb = new StringBuffer();
            sb.append("SQLException: State      = ");
            sb.append(e.getSQLState());
            sb.append("\n");
            sb.append("              Error Code = ");
            sb.append(e.getErrorCode());
            sb.append("\n");
            sb.append("              Message    = ");
            sb.append(e.getMessage());
            _action.setReturnValue(sb.toString());
            _action.setProcessed(true);
        }

        if (DbiProperties.MESSAGE_LEVEL <= 0)
            return;

        long t2 = System.currentTimeMillis();
        log(t1, t2, STORE);
    }



    /**
     * Renames a series from the description in getFromData to the one in getToData. The action
     * must be an UpdateAction; otherwise the call ends with an explanatory return value. Unlike
     * retrieve and store, this method does not call log, and timing is printed only when debug is
     * positive.
     */
    public void keyUpdate() {

        if (!(_action instanceof UpdateAction)) {
            // failure!
            String out = "Action is not an UpdateAction. Can not perform update.";
            if (this.debug > 0) {
                System.out.println(out);
            }

            _action.setReturnValue(out);
            _action.setProcessed(true);
            return;

        }

        UpdateAction updAction = (UpdateAction) _action;

        if (debug > 0) {
            System.out.println("keyUpdate()");
        }

        DescriptionTx descFrom = (DescriptionTx) updAction.getFromData();
        String officeId = descFrom.getOfficeId();

        DescriptionTx descTo = (DescriptionTx) updAction.getToData();
        try {

            long t1 = System.currentTimeMillis();
            // Only the office of the from-description is passed, so the office in the target
            // description plays no part beyond its string form.
            _cwmsTs.rename(_connection, officeId, descFrom.toString(), descTo.toString());
            long t11 = System.currentTimeMillis();
            if (debug > 0) {
                System.out.println("***** cwms_ts.rename() Operation took : " + (t11 - t1)
                        + " milliseconds.");
            }
            updAction.setReturnValue("t");
            updAction.setProcessed(true);
        } catch (SQLException sqlException) {
            StringBuffer sb = new StringBuffer("Error Processing Time Series Id Key Update\n");
            sb.append("SQLException: State      = ");
            sb.append(sqlException.getSQLState());
            sb.append("\n");
            sb.append("              Error Code = ");
            sb.append(sqlException.getErrorCode());
            sb.append("\n");
            sb.append("              Message    = ");
            sb.append(sqlException.getMessage());
            sb.append("\n");
            updAction.setReturnValue(sb.toString());
            updAction.setProcessed(true);
        } catch (Exception e) {
            updAction.setReturnValue(e.toString());
            updAction.setProcessed(true);
            System.out.println("Error: KeyUpdate of Time Series  " + e);
            e.printStackTrace();
        }
    }


/**
 * Removes data, the key, or both, according to the action option. The action data must be a
 * DescriptionTx whose office and string form identify the series.
 */
public void delete() {
        DescriptionTx desc = (DescriptionTx) _action.getData();
        String officeId = desc.getOfficeId();
        String timeseriesId = desc.toString();
        int option = _action.getOption();

        try {

            switch (option) {
                case 3100: // delete data only
                    _cwmsTs.deleteData(_connection, officeId, timeseriesId);
                    _action.setReturnValue("t");
                    _action.setProcessed(true);
                    break;
                case 3200: // delete key only
                    _cwmsTs.deleteKey(_connection, officeId, timeseriesId);
                    _action.setReturnValue("t");
                    _action.setProcessed(true);
                    break;
                case 3300: // delete key and data
                    _cwmsTs.deleteAll(_connection, officeId, timeseriesId);
                    _action.setReturnValue("t");
                    _action.setProcessed(true);
                    break;
                // Any other option makes no database call and sets neither the return value nor
                // the processed flag.
                default:
                    break;

            }
        } catch (SQLException sqlException) {
            StringBuffer sb = new StringBuffer("Error Processing Time Series Id Delete\n");
            sb.append("SQLException: State      = ");
            sb.append(sqlException.getSQLState());
            sb.append("\n");
            sb.append("              Error Code = ");
            sb.append(sqlException.getErrorCode());
            sb.append("\n");
            sb.append("              Message    = ");
            sb.append(sqlException.getMessage());
            sb.append("\n");
            _action.setReturnValue(sb.toString());
            _action.setProcessed(true);
        } catch (Exception e) {
            _action.setReturnValue(e.toString());
            _action.setProcessed(true);
            System.out.println("Error: Delete of Time Series  " + e);
            e.printStackTrace();
        }
    }

    /**
     * Prints a report of one finished action, with more detail at each level. Level 1 gives a
     * one-line summary. Level 2 adds the template description and any return value other than "t".
     * Level 3 adds the current time. Level 4 adds up to ten valid time/value pairs, and higher
     * levels list all of them.
     */
    public void log(long t1, long t2, String type) {

        // Nothing is printed for an action that has not been marked processed.
        if (!_action.getProcessed())
            return;

        Object o = _action.getData();
        StringBuffer sb = new StringBuffer();

        String returnValue = _action.getReturnValue().trim();

        if (DbiProperties.MESSAGE_LEVEL >= 1) {
            sb.append("From: ");
            sb.append(_action.getFrom());
            sb.append(", ");

            if (o != null) {
                if (o instanceof DataSetTx) {
                    int numvals = ((DataSetTx) o).getNumberValues();
                    sb.append(numvals);
                    sb.append(" vals, ");
                }
            }

            sb.append(type);

            if (type.equals(STORE)) {
                String storeOption = Const.getRule(_action.getOption());
                if (storeOption != null) {
                    sb.append(":");
                    sb.append(storeOption);
                }
            }

            sb.append(", ");
            sb.append(t2 - t1);
            sb.append(" ms.");

            // Both success "t" and the retrieve no-data notice count as normal; any other return
            // value, such as the SQL error text built above, is marked ERROR.
            if (!returnValue.equalsIgnoreCase("t") && !returnValue.equalsIgnoreCase("No Values in Time Window.")) {
                sb.append(" ERROR.");
            }

            System.out.println(sb.toString());
        }

        // Template details print only while the data is still a DataSetTxTemplate. After retrieve,
        // that holds for the no-data and error outcomes.
        if (DbiProperties.MESSAGE_LEVEL >= 2) {
            if (o != null) {
                if (o instanceof DataSetTxTemplate) {
                    DataSetTxTemplate templ = (DataSetTxTemplate) o;
                    sb.setLength(0);
                    sb.append("  "); // left indent

                    sb.append(templ.getDescriptionTx().toString());
                    sb.append(", Units=");
                    sb.append(templ.getUnits().toString());

                    System.out.println(sb.toString());
                }
            }
            // At this level the no-data notice is printed too, since only "t" is suppressed.
            if (!returnValue.equalsIgnoreCase("t")) {
                sb.setLength(0);
                sb.append("  "); // left indent
                sb.append(returnValue);
                System.out.println(sb.toString());
            }
        }

        if (DbiProperties.MESSAGE_LEVEL >= 3) {
            String d = RMAIO.formatDate(t2);
            if (d != null) {
                sb.setLength(0);
                sb.append("  Current Time (GMT):");
                sb.append(d);
                System.out.println(sb.toString());
            }
        }

        if (DbiProperties.MESSAGE_LEVEL >= 4) {
            if (o != null) {
                if (o instanceof DataSetTx) {
                    DataSetTx ts = (DataSetTx) o;

                    double[] vals = ts.getValues();
                    long[] times = ts.getTimes();
                    if (vals != null && times != null) {
                        sb.setLength(0);
                        sb.append("  "); // left indent

                        int stopAt = vals.length;
                        int breakAt = vals.length;
                        // At exactly level 4 the listing stops after the first ten array entries;
                        // higher levels go through all of them.
                        if (DbiProperties.MESSAGE_LEVEL == 4)
                            breakAt = 10;

                        boolean first = true;
                        int count = 0;

                        for (int ii = 0; ii < breakAt && ii < stopAt; ii++) {
                            // Values that fail RMAConst.isValidValue are skipped without a
                            // placeholder, so at level 4 fewer than ten pairs may print.
                            if (RMAConst.isValidValue(vals[ii])) {
                                if (!first) {
                                    sb.append(", ");
                                }
                                // count holds the number of characters appended since the last
                                // wrap. Once it reaches 50, the next pair starts a new indented
                                // line; the ", " separator has already been added to the end of
                                // the previous line.
                                if (count >= 50) {
                                    count = 0;
                                    sb.append("\n  "); // left indent
                                }

                                if (first)
                                    first = false;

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

}
