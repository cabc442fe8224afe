package com.zentaria.nativebasicutil.cad;

import java.io.Serializable;

/**
 * An implementation imports CAD files into output files and reports the unit found.
 */
public interface ICadImport 
{

	/**
	 * This class stores the unit code and the scale factor of an import.
	 */
	public final static class ImportResult implements Serializable
	{
		/**
		 * Changing this ID or the fields breaks reading previously serialized ImportResult
		 * objects.
		 */
		private static final long serialVersionUID = 6230432103834514346L;
		
		/**
		 * @param theCode the unit code
		 * @param theFactor the scale factor
		 */
		public ImportResult(int theCode, double theFactor){
			this.unitCode = theCode;
			this.scaleFactor = theFactor;
		}
		/**
		 * These fields are public and mutable, with no validation.
		 */
		public int unitCode;
		public double scaleFactor;
	}
	
	/**
	 * 
	 * @param theInputFiles input files to import
	 * @param theOutputFiles output files to write to
	 * @param theLogFilename log filename
	 * @param theInfoFilename info filename
	 * @return unit code and scale factor 
	 */
	public ImportResult importCad( String[] theInputFiles,  String[] theOutputFiles,
			 String theLogFilename,  String theInfoFilename);
	
}
