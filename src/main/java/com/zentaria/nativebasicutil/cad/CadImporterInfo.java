/*
 * Describes one CAD reader type and launches its native reader. checkPlatformSupport rejects
 * formats the current OS cannot run. buildArgs assembles the command line, starting with the
 * reader executable, and createProcess wraps a command in a ProcessBuilder whose library search
 * path and environment suit that reader. The reader type is fixed at construction, and every path,
 * flag and environment choice switches on it. FlLicense state feeds both the arguments and the
 * environment, and addLicenseArgs and setLicenseEnv are public statics that work without an
 * instance.
 */
package com.zentaria.nativebasicutil.cad;

import com.zentaria.nativejni.util.FlLicense;
import com.zentaria.systemutils.SystemUtil;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ProcessBuilderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class CadImporterInfo {

	/**
	 * Undefined has no executable or environment, so getReaderCommand and setReaderEnv throw for
	 * it.
	 */
	public enum CadReaders {
		AutoCAD, CatiaV5, Iges, Inventor, ProE, Sat, SolidWorks, Step,  Undefined;
	}
	
	
	private final CadReaders readerType;
	
	public CadImporterInfo(CadReaders r){
		this.readerType = r;
	}
	
	public boolean isNotIgesOrStep(){
		return readerType != CadReaders.Iges && readerType != CadReaders.Step;
	}
	
	public boolean isIgesOrStep(){
		return readerType == CadReaders.Iges || readerType == CadReaders.Step;
	}
	
	public boolean isSat(){
		return readerType == CadReaders.Sat; 
	}
	
	public boolean isAutoCad(){
		return readerType == CadReaders.AutoCAD;
	}
	
	public boolean isStep(){
		return readerType == CadReaders.Step;
	}
	
	public boolean isCatiaOrSolidWorks(){
		return readerType == CadReaders.CatiaV5 || readerType == CadReaders.SolidWorks;
		
	}
	
	/**
	 * Returns normally when the platform can run the reader and throws otherwise. AutoCAD, CatiaV5
	 * and Inventor need a Windows client, SolidWorks needs a Windows or Linux client, and every
	 * other type passes unchecked.
	 */
	public void checkPlatformSupport(){
		switch(readerType){
		case AutoCAD:
		case CatiaV5:			
		case Inventor:
			if(SystemUtil.isWindowsClient())
				return;
			else
				throw new FlException("This_format_is_only_supported_on_Windows");
		case SolidWorks:
			if(SystemUtil.isWindowsClient() || SystemUtil.isLinuxClient()){
				return;
			}else{
				throw new FlException("This_format_is_only_supported_on_Windows");
			}
		default:
		}
	}
	
	/**
	 * Joins getReaderDir with the executable name, so Step gives
	 * <root>/bin/cad/<platform>/readstep while Sat gives <root>/bin/cad/acis/<platform>/readsat.
	 */
	private String[] getReaderCommand() {
		switch(readerType){
		case AutoCAD:
			return new String[]{ this.getReaderDir() + "readautocad"}; 
		case CatiaV5:
			return new String[]{ this.getReaderDir() + "readcatiav5"};
		case Iges:
			return new String[]{ this.getReaderDir() + "readiges"}; 
		case Inventor:
			return new String[]{ this.getReaderDir() + "readinventor"}; 
		case ProE:
			return new String[]{ this.getReaderDir() + "readproenx"}; 
		case Sat:
			return new String[]{ this.getReaderDir() + "readsat"}; 
		case SolidWorks:
			return new String[]{ this.getReaderDir() + "readsolidworks"}; 
		case Step:
			return new String[]{ this.getReaderDir() + "readstep"}; 
		case Undefined:default:
			throw new FlException("Internal_error_CAD_import");
		}
		
	}
	
	/**
	 * The order is fixed: executable, then input and output files, the info file if not null, the
	 * log file, license flags, and extraImportArgs last. All file names go through
	 * CadPaths.encodeHex, although the info argument is named --infofile without the hex suffix.
	 */
	public String[] buildArgs(String[] extraImportArgs, String[] theInputFiles, String[] theOutputFiles,
			String theLogFilename, String theInfoFilename) {
		final ArrayList<String> mArgs = new ArrayList<String>();
		
		for(String s : getReaderCommand()){
			mArgs.add(s);
		}
		// With zero or several input files, no input or output argument is added. With exactly
		// one, theOutputFiles needs at least one entry.
		if(theInputFiles.length == 1){
			
			mArgs.add("--input-file-hex=" + CadPaths.encodeHex(theInputFiles[0]));
			mArgs.add("--output-file-hex=" + CadPaths.encodeHex(theOutputFiles[0]));

		}
		if(theInfoFilename != null){
			mArgs.add("--infofile=" + CadPaths.encodeHex(theInfoFilename));
		}
		mArgs.add("--log-file-hex=" + CadPaths.encodeHex(theLogFilename));

		addLicenseArgs(mArgs, this.readerType == CadReaders.CatiaV5);
		
		for(String s : extraImportArgs){
			mArgs.add(s);
		}

		return mArgs.toArray(new String[mArgs.size()]);
	}
	
	/**
	 * The cs.ckl and cs.csl properties only switch on flags. In runtime mode the CADREADER feature
	 * is queried, and CATIA5 too when hasCatiaV5 is set, before the runtime key is added.
	 * Otherwise the hex-encoded csnutil library path is passed.
	 */
	public static void addLicenseArgs(ArrayList<String> theArgs, boolean hasCatiaV5){
		final String key = System.getProperty("cs.ckl");

		if(key != null) theArgs.add("--ckl=1"); // only a flag is passed, not the key itself
		
		final String csl = System.getProperty("cs.csl");
		if(csl != null) theArgs.add("--csl=1"); // only a flag is passed, not the value itself
		
		final FlLicense License = FlLicense.getInstance();

		if(License.isInRuntimeMode()){
			License.hasFeature(LicenseType.CADREADER);
			if(hasCatiaV5) License.hasFeature(LicenseType.CATIA5);
			theArgs.add("--runtime=" + License.getRuntimeCadReaderKey());
		}
		else{
			final String theLib = CadPaths.encodeHex(SystemUtil.getLibPath("csnutil"));
			theArgs.add("--csnutil=" + theLib);
		}
	}
	
	
	/**
	 * appendPath puts each new entry in front, so the final search path reads: the ACIS bin
	 * directory (readers other than IGES and STEP only), the ext/cadimport platform directory, the
	 * library directory, then the inherited value.
	 */
	public ProcessBuilder createProcess(final String[] theCmd, final File theWorkDir){
		final ProcessBuilder pb = new ProcessBuilder(theCmd);
		
		ProcessBuilderUtil.configure(pb);
		
		pb.directory(theWorkDir);
		
		// name of the library search path variable
		final String mPathName = SystemUtil.getPathName(pb.environment());
		String libPath = pb.environment().get(mPathName);// grab current path
		libPath = CadPaths.appendPath(libPath, getLibraryPath());
		
		libPath = CadPaths.appendPath(libPath, getExtPath("ext/cadimport", true, isIgesOrStep()));
		// readers other than IGES and STEP also need the ACIS binaries
		if(isNotIgesOrStep()){
			final String dir = getExtPath("ext/cadimport", true, isIgesOrStep()) + "acis/code/bin";
			libPath = CadPaths.appendPath(libPath, dir);
		}
		
		pb.environment().put(mPathName, libPath);
		pb.environment().put("KMP_DUPLICATE_LIB_OK", "TRUE");
		pb.environment().remove("KMP_AFFINITY");
		
		// On ARM64 macOS, the BLAS variable is set to veclib unless it already holds that value.
		if(SystemUtil.isARM64macOS){
			if(pb.environment().get("ZENTARIA_BLAS_LIBRARY") == null || !pb.environment().get("ZENTARIA_BLAS_LIBRARY").equals("veclib")){
				pb.environment().put("ZENTARIA_BLAS_LIBRARY", "veclib");
			}
		}
		// pass the license settings on to the process
		setLicenseEnv(pb.environment());
		
		// set other env variables specific to each reader
		setReaderEnv(pb.environment());
		
		return pb;
	}

	/**
	 * Adds nothing in runtime mode. Otherwise it sets the license file and copies LM_PROJECT only
	 * when the parent defines it.
	 */
	public static void setLicenseEnv(Map<String, String> theEnv){
		// license settings are only passed when not in runtime mode
		if(!FlLicense.getInstance().isInRuntimeMode()){
			theEnv.put("LMCOMSOL_LICENSE_FILE", SystemUtil.setLicenseFile());

			final String sysKPX = SystemUtil.getEnvironmentVariable("LM_PROJECT"); // pass it in, and set it if it exists
			if(sysKPX != null) theEnv.put("LM_PROJECT", sysKPX);
		}
	}

	/**
	 * Only CatiaV5 (DISPLAY) and Sat (P_SCHEMA under ext/cadimport/schema) get extra variables,
	 * and Undefined throws here as well.
	 */
	private void setReaderEnv(Map<String, String> theEnv){
		switch(readerType){
		case AutoCAD:
			break;
		case CatiaV5:
			theEnv.put("DISPLAY", ":0.0");
			break;
		case Iges:
			break;
		case Inventor:
			break;
		case ProE:
			break;
		case Sat:
			final String fileSep = System.getProperty("file.separator");
			theEnv.put("P_SCHEMA", SystemUtil.getCsRoot() + fileSep 
					+ "ext" + fileSep + "cadimport" + fileSep + "schema");
			break;
		case SolidWorks:
			break;
		case Step:
			break;
		case Undefined:
		default: throw new FlException("Internal_error_CAD_import");
		}
	}
	
	/** @return Ext path for the current platform, given a root extension path (e.g. "ext/cadimport") */
	private String getExtPath(String extPathRoot, boolean useLinuxArchStringForWin64, boolean isIgesOrStep) throws FlException
	{
		return CadPaths.buildExtPath(extPathRoot, useLinuxArchStringForWin64, isIgesOrStep);
	}
	
	/** @return CAD reader bin directory for this reader type */
	private String getReaderDir() throws FlException{
		return CadPaths.getCadBinPath(this.isNotIgesOrStep(), this.isIgesOrStep());
	}
	
	private String getLibraryPath() throws FlException{
		return CadPaths.getLibraryDir(this.isIgesOrStep());
	}
	
}
