package wcds.dbi;

import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Reads the pathnames of a DSS file and writes their time series description
 * translations to a file.
 */
public class TsToDssTranslator {

	/**
	 * Exactly two arguments are required. Any other count prints the usage line and exits with
	 * status 0.
	 */
	public static void main(String[] args) {
		try { 
			if (args.length != 2){
				System.out.println("USAGE: wcds.dbi.TsToDssTranslator <dss file> <translation file>");
				System.exit(0);
			}
			
			Vector pathnameList = new Vector();  // Pathnames (String objects) found in DSS file.
			HecDataManager dataManager = new HecDataManager();
			String dssFilePath = args[0];
			dataManager.setDSSFileName(dssFilePath);
			dataManager.searchDSSPaths("", pathnameList);
			
			// Used to store unique records.
			Hashtable hash = new Hashtable();
			// Create a writer for the output file.
			BufferedWriter writer = null;
			try {		
				String outFilePath = args[1];
				writer = new BufferedWriter(new FileWriter(outFilePath));
			}
			catch (Exception e){
				e.printStackTrace();
			}
				// Parse input paths.
			for (int ii = 0; ii < pathnameList.size(); ii++){

				Object obj = pathnameList.elementAt(ii);
				String str = obj.toString();
				StringBuffer buf = new StringBuffer("");
				// First convert the DSS path to something we can interact with.
				DescriptionTx tsdesc = TsTranslator.dssPathToTsDescription(dataManager, str);
				// Paths that cannot be turned into a description are skipped and produce no line.
				if (tsdesc == null){
					continue;
				}
				buf.append(tsdesc.toString());
				buf.append("=");
				
				String [] dssPath = TsTranslator.parseDssPath(str);
				String aPart = dssPath[0];
				String bPart = dssPath[1];
				String cPart = dssPath[2];
				String dPart = dssPath[3];
				String ePart = dssPath[4];
				String fPart = dssPath[5];
				
				// check predefined table of units/type
				stringContainer unitsCont = new stringContainer();
				stringContainer typeCont = new stringContainer();
				TsTranslator.dssPathUnitsAndType(unitsCont, typeCont, dataManager, str);
				String units = unitsCont.toString();
				String type = typeCont.toString();
				
				buf.append("/");
				buf.append(aPart + "/");
				buf.append(bPart + "/");
				buf.append(cPart + "/");
				// The D part is written empty. For example, /A/B/C/D/E/F/ gives
				// "<description>=/A/B/C//E/F/;Units=u;Type=t".
				buf.append("/");
				buf.append(ePart + "/");
				buf.append(fPart + "/");
				buf.append(";Units=" + units);
				buf.append(";Type=" + type);
				
				String pathString = buf.toString();

				// Key and value are the same string, so only identical lines collapse into one.
				// Hashtable enumeration order is unspecified, so output lines need not follow the
				// order of the DSS file.
				hash.put(pathString, buf.toString());
			}
			
			// Now, we write the hashtable to an output file.
		    Enumeration enumeration = hash.elements();
		    while (enumeration.hasMoreElements()) {
		    	Object obj = enumeration.nextElement();
		    	// Each record is printed to standard output as well as written to the file.
		    	System.out.println(obj.toString());
		    	try {
		    		writer.write(obj.toString());
		    		writer.newLine();
		    	}
		    	catch (Exception e){
		    		e.printStackTrace();
		    	}
		    }
		    dataManager.done();
		    try {
		    	writer.close();
		    }
		    catch (Exception e){
		    	e.printStackTrace();
		    }
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	}
		
}
