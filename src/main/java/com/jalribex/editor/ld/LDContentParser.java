/*
 * Locates and edits the MEMORY regions of a GNU ld linker script for a CDT project. getLDPath
 * reads the project's .cproject XML and turns the first listOptionValue attribute that mentions
 * ".ld" into a file path. getLDRelativePath pulls the same value out of a .cproject stored inside
 * a zip archive. parseLD turns region lines into LDConfig objects, and writeLD writes such a list
 * back as one rebuilt MEMORY block, in a line format that parseLD's hex pattern reads again. All
 * methods are static.
 */
package com.jalribex.editor.ld;

import com.jalribex.editor.ld.editors.LDConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.internal.core.cdtvariables.DefaultVariableContextInfo;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildfileMacroSubstitutor;
import org.eclipse.cdt.utils.cdtvariables.CdtVariableResolver;
import org.eclipse.cdt.utils.cdtvariables.SupplierBasedCdtVariableSubstitutor;
import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LDContentParser {
	/**
	 * Matches one region line whose length is decimal with an optional k/K or m/M suffix. The
	 * groups are the name, the permission letters x, r and w, a hex origin of one to eight digits,
	 * and the length. Exactly one whitespace character must follow the colon.
	 */
	private static String SEGMENT_SIZE_PATTERN = "(.*)\\(([xrw]*)\\)\\s*:\\sORIGIN\\s*=\\s*(0[xX][a-fA-F0-9]{1,8})\\s*,\\s*LENGTH\\s*=\\s*([0-9]+[kKmM]?)\\s*";
	/**
	 * Same layout as the size pattern, but the length is a 0x hex number of one to eight digits,
	 * which is the form writeLD emits.
	 */
	private static String SEGMENT_HEX_PATTERN = "(.*)\\(([xrw]*)\\)\\s*:\\sORIGIN\\s*=\\s*(0[xX][a-fA-F0-9]{1,8})\\s*,\\s*LENGTH\\s*=\\s*(0[xX][a-fA-F0-9]{1,8})\\s*";
	/**
	 * Appended after each line so the accumulated text keeps its line breaks for the comment
	 * counting.
	 */
	private static final String NEWLINE = System.getProperty("line.separator","\n");
	/**
	 * Returns the linker script path named in .cproject, or an empty string when no
	 * listOptionValue attribute mentions ".ld". The first matching attribute decides the result.
	 * It is tried as given, then unquoted, then relative to the project location, and finally
	 * through CDT macro resolution. If none of these exists on disk, the raw value is returned
	 * unchanged.
	 */
	public static String getLDPath(IProject project) throws Exception {
		String cprojectPath = project.getLocation().toOSString() + File.separator + ".cproject";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// external entities are not needed to read .cproject
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();

		Document document;
		try (FileInputStream input = new FileInputStream(new File(cprojectPath))) {
			document = builder.parse(new InputSource(input));
		}

		// Every attribute of every listOptionValue element is checked, in document order.
		NodeList nodeList = document.getElementsByTagName("listOptionValue");
		
		
		for (int index = 0; index < nodeList.getLength(); index++) {

			Node node = nodeList.item(index);

			NamedNodeMap namedNodeMap = node.getAttributes();

			for(int j=0; j<namedNodeMap.getLength(); j++){
				String value = namedNodeMap.item(j).getNodeValue();
				// A bare ".ld" or ".lds" value is joined directly to the project directory,
				// without an existence check.
				if(value.equals(".ld") || value.equals(".lds")){
					return project.getLocation().toOSString() + File.separator + value;
				}else if(value.contains(".ld") || value.contains(".lds")){
					if(new File(value).exists()){
						return value;
					}else if(value.startsWith("\"") && value.endsWith("\"")){
						String substr = value.substring(1, value.length()-1);
						if(new File(substr).exists()){
							return substr;
						}
					}
					
					// Example: "\"../link.ld\"" becomes "link.ld", which is then looked up under
					// the project location.
					if(value.startsWith("\"../") && value.endsWith("\"")){
						value = value.substring(4, value.length()-1);
					}
					
					if(new File(project.getLocation().toOSString()+File.separator+value).exists()){
						value = project.getLocation().toOSString()+File.separator+value;
						return value;
					}
					// Values built on the workspace_loc variable are expanded using the variable
					// context of the active build configuration.
					if(value.startsWith("\"${workspace_loc:/${ProjName}")){
						
						ICProjectDescription projDesc = CoreModel.getDefault().getProjectDescription(project);
						ICConfigurationDescription configDesc = projDesc.getActiveConfiguration();
						DefaultVariableContextInfo info =
						        new DefaultVariableContextInfo(3,configDesc);
						
						
						SupplierBasedCdtVariableSubstitutor  macroSubstitutor =  new BuildfileMacroSubstitutor(null,""," ");
						macroSubstitutor.setMacroContextInfo(info);
												
						String strResolved = CdtVariableResolver.resolveToString(value, macroSubstitutor );
						if(new File(strResolved).exists()){
							return strResolved;
						}else{
							// The resolved text is taken to still carry its surrounding quotes, so
							// the first and last characters are dropped.
							strResolved = strResolved.substring(1, strResolved.length()-1);
							if(new File(strResolved).exists()){
								return strResolved;
							}
						}
					}
					return value;
				}
			}			
		}
		return "";
	}
	
	/**
	 * Reads .cproject from a zip archive and returns the first listOptionValue attribute that
	 * mentions ".ld". The value is made relative to the project when it uses the workspace_loc
	 * prefix. Returns null if the archive has no .cproject entry or no such attribute. The archive
	 * is closed in the finally block on every path.
	 */
	public static String getLDRelativePath(File filezip) throws Exception{
		ZipFile zipFile = new ZipFile(filezip.getAbsolutePath());
		try {
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String filename = entry.getName();
				if (filename.equals(".cproject")) {
				
					InputStream input = zipFile.getInputStream(entry);			 

					DocumentBuilderFactory factory = DocumentBuilderFactory. newInstance();
					// external entities are not needed to read .cproject
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

					DocumentBuilder builder = factory.newDocumentBuilder();
					Document document = builder.parse(new InputSource(input));				
					NodeList nodeList = document. getElementsByTagName("listOptionValue");
					
					for (int index = 0; index < nodeList.getLength(); index ++ ) {
						Node node = nodeList.item(index);
						NamedNodeMap namedNodeMap = node.getAttributes();

						for(int j=0; j<namedNodeMap.getLength(); j++) {
							String value = namedNodeMap.item(j).getNodeValue();
							if(value.contains(".ld") || value.contains(".lds")) {
								if(value.startsWith("\"${workspace_loc:/${ProjName}") && value.endsWith("}\"")) {
									// Example: "\"${workspace_loc:/${ProjName}/ld/x.ld}\"" yields
									// "ld/x.ld"; the +1 skips the slash after the project name.
									return value.substring("\"${workspace_loc:/${ProjName}".length()+1,
											value.length()-"}\"".length());
								}else {
									return value;
								}
									
							}
						}
					}
					
				}
			}
		} finally {
			zipFile.close();
		}
		
		
		return null;
	}
	
	
	
	
	/**
	 * Returns one LDConfig per region line found outside block comments, in file order. Lengths
	 * are normalized to 0x hex text, while origins keep the spelling they have in the file.
	 */
	public static ArrayList<LDConfig> parseLD(File ldFile) throws Exception {
		
		
		
		ArrayList<LDConfig> ldConfigs = new ArrayList<LDConfig>();
		// The reader is closed also when a length does not fit and the parse throws.
		try (BufferedReader br = new BufferedReader(new FileReader(ldFile))) {
			String line = null;	
			// Starts true and turns false at the first region named exactly "RAM"; that region and
			// every later one are marked as not flash.
			boolean isFlash = true;
		
			StringBuilder stringBuilder = new StringBuilder();
		
			while ((line = br.readLine()) != null) {	
				stringBuilder.append(line +NEWLINE);
				if(inBlockComment(stringBuilder.toString()))
					continue;
			
				Matcher segmentSizeMatcher = Pattern.compile(SEGMENT_SIZE_PATTERN).matcher(line);
				Matcher segmentHexMatcher = Pattern.compile(SEGMENT_HEX_PATTERN).matcher(line);
			
				// Pattern.matches requires the whole line to fit, so a line with extra text after
				// the length is ignored.
				if(Pattern.matches(SEGMENT_SIZE_PATTERN, line) && segmentSizeMatcher.find()){				
					String name = segmentSizeMatcher.group(1).trim();
					if(name.equals("RAM"))
						isFlash = false;
				
					String permission = segmentSizeMatcher.group(2).trim(); 
					String address = segmentSizeMatcher.group(3).trim();
					String length = segmentSizeMatcher.group(4).trim();
				
					// Example: "256K" gives 256*1024 = 262144, which is stored as "0x40000". A
					// digit string too large for an int makes Integer.valueOf throw.
					long len = 0;
					if(length.endsWith("k") || length.endsWith("K")){
						String temp = length.substring(0,length.length()-1);
						len = Integer.valueOf(temp)*1024L;
					}else if(length.endsWith("m") || length.endsWith("M")){
						String temp = length.substring(0, length.length()-1);
						len = Integer.valueOf(temp)*1024L*1024;
					}else{
						len = Integer.valueOf(length);
					}							
					// A length must fit the eight hex digits of 32 bits; 4096M does not.
					if(len > 0xFFFFFFFFL){
						throw new NumberFormatException("For input string: \"" + length + "\"");
					}
					length = "0x"+Long.toHexString(len);
				
					LDConfig ldConfig = new LDConfig(name, permission, address, length,isFlash);
					ldConfigs.add(ldConfig);
					// Skips the hex pattern test for a line that was already taken.
					continue;
				
				}
				if(Pattern.matches(SEGMENT_HEX_PATTERN, line) && segmentHexMatcher.find()){
					String name = segmentHexMatcher.group(1).trim();
					if(name.equals("RAM"))
						isFlash = false;
					String permission = segmentHexMatcher.group(2).trim(); 
					String address = segmentHexMatcher.group(3).trim();
					String length = segmentHexMatcher.group(4).trim();
				
					LDConfig ldConfig = new LDConfig(name, permission, address, length,isFlash);
					ldConfigs.add(ldConfig);
				}
				
			}
		}
		return ldConfigs;
	}
	private static boolean inBlockComment(String text){
		int startAnnoCount = text.split("\\/\\*").length -1;
		int endAnnoCount = text.split("\\*\\/").length -1;
		if(startAnnoCount > endAnnoCount)
			return true;
		return false;
	}
	
	
	/**
	 * Replaces the text from the first "MEMORY" through the first "}" after it with a block
	 * rebuilt from ldConfigs in list order, then overwrites the file. The file must contain
	 * "MEMORY" followed by "}". String.replace changes every identical copy of the old block.
	 */
	public static void writeLD(File ldFile,ArrayList<LDConfig> ldConfigs) throws Exception{
		
		FileReader fr = new FileReader(ldFile);
		StringBuffer stringBuffer = new StringBuffer();
		int ch;
		while((ch=fr.read()) != -1){
			stringBuffer.append((char)ch);
		}
		if(fr != null){
			fr.close();
		}
		String content = stringBuffer.toString();
		int indexMemory = content.indexOf("MEMORY");
		String afterMemory = content.substring(indexMemory);
		
		String oldBlock = afterMemory.substring(0, 1+afterMemory.indexOf("}"));
		
		// The rebuilt block always uses \r\n line ends, and each line has the " : ORIGIN = "
		// spacing that the parse patterns require.
		String newBlock = "MEMORY"+"\r\n"+"{"+"\r\n";
		for(LDConfig ldConfig : ldConfigs){
			newBlock += "  " + ldConfig.getName() + " (" + ldConfig.getPermission() + ")" + " : ORIGIN = "+ldConfig.getAddress()
			+" , LENGTH = "+ldConfig.getLength() +"\r\n";
		}		
		newBlock += "}";
		content = content.replace(oldBlock, newBlock);
		
		// Truncating to zero length first removes leftover bytes when the new content is shorter;
		// "rws" mode writes content and metadata synchronously. The bytes come from the platform
		// default charset.
		RandomAccessFile randomAccessFile = new RandomAccessFile(ldFile,"rws");
		randomAccessFile.setLength(0);
		randomAccessFile.write(content.getBytes());
		randomAccessFile.close();

		
	}



}
