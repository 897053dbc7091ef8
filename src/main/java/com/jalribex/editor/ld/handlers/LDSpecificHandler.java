/*
 * Moves the compiled objects of the file selected in the Project Explorer into a chosen memory
 * region by rewriting the project's linker script and, when one exists, the startup assembly file.
 * execute first gets the project and object names from the selection, turns the linker script's
 * memory regions into labels, and loads the script's current per-region object lists into map
 * through initializeMap and refreshMap. After the dialog is confirmed, the selected objects'
 * entries are taken out of every region and their text entry is filed under the chosen label.
 * modifyLD then rebuilds the generated sections before ".text :" and modifyS rebuilds the copy
 * loops in the startup file. Shared fields carry state between these steps, so they must run in
 * this order within one execute.
 */
package com.jalribex.editor.ld.handlers;

import com.jalribex.editor.ld.LDContentParser;
import com.jalribex.editor.ld.Messages;
import com.jalribex.editor.ld.editors.LDConfig;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.utils.elf.parser.ElfBinaryArchive;
import org.eclipse.cdt.utils.elf.parser.ElfParser;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.navigator.NavigatorContentService;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.INavigatorContentService;

public class LDSpecificHandler extends AbstractHandler {
	private static final String EMPTY_STR = "";//$NON-NLS-1$
	/**
	 * A line matches when it is whitespace, an asterisk, a name ending in "o", and any remainder;
	 * group 1 plus group 2 rebuild the entry without the asterisk, so "\t\t*main.o(.text .text.*
	 * .rodata .rodata*)" yields "main.o(.text .text.* .rodata .rodata*)".
	 */
	private static Pattern patternLd = Pattern.compile("\\s+\\*(.+.o)(.*)");
	/**
	 * Label picked in the dialog; an empty value means no region receives the objects.
	 */
	private String strTextSelection; 
	/**
	 * Whole linker script text, filled by initializeMap; if it has no ".text :" then execute stops
	 * before showing the dialog.
	 */
	private String strContent = EMPTY_STR;
	private File ldFile;
	private File sFile;
	/**
	 * beforeText and afterText split the script at the first ".text :"; generated sections are
	 * appended to beforeText, so they sit just before that section.
	 */
	private String beforeText;
	private String afterText;
	/**
	 * Object names joined with ", ", set as a side effect of getSelectionProject.
	 */
	private String objFileName;
    
	/**
	 * Region label, exactly as in arrAvailableRegion, mapped to its sorted entries; TreeMap order
	 * fixes the order of the generated blocks in both files.
	 */
	private TreeMap<String, TreeSet<String>> map = new TreeMap<String, TreeSet<String>>();
    private ArrayList<LDConfig> ldConfigList;
    private String[] arrAvailableRegion;
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Reset first because the archive branch of getSelectionProject appends to this field.
		objFileName = "" ;
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IProject activeProj = getSelectionProject();	
		String ldPath = null;
		try {
			ldPath = LDContentParser.getLDPath(activeProj);
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
     	if(ldPath == null || ldPath.isEmpty()){
    		MessageDialog.openWarning(window.getShell(), Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningLdNotFound);
    		return null;
    	} 
    	ldFile = new File(ldPath);
    	if(!ldFile.exists()){
    		MessageDialog.openWarning(window.getShell(), Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningLdNotFound);
    		return null;
    	} 	
    	
		// One specific linker script file name is refused with a warning.
		if (ldFile.getName().equals("CH56X.ld")) {
			MessageDialog.openWarning(window.getShell(), Messages.LDGeneralHandler_Warning,
					Messages.LDGeneralHandler_WarningNotSupport);
			return null;
		}
    	
    	try {
    		ldConfigList = LDContentParser.parseLD(ldFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	if(this.ldConfigList == null || this.ldConfigList.size() == 0){
    		MessageDialog.openWarning(window.getShell(), Messages.LDGeneralHandler_Warning, Messages.LDGeneralHandler_WarningNoValidMemory);
    		return null;
    	}
    	// Index 0 is "<default>" and index i+1 is ldConfigList entry i. For address 0x20000000 and
    	// length 0x8000 the label is "RAM(0x20000000-0x20008000)"; the end is exclusive. Both
    	// values are read as unsigned 32-bit numbers, so RAM at 0x80000000 is labelled too.
    	arrAvailableRegion = new String[ldConfigList.size()+1];//include<Default>
    	arrAvailableRegion[0] = "<default>";
    	for(int i = 0; i < ldConfigList.size(); i++){
			String strAddress = ldConfigList.get(i).getAddress().replace("0x", "");
			int address = Integer.parseUnsignedInt(strAddress, 16);		
			String strLength = ldConfigList.get(i).getLength().replace("0x", "");
			int length = Integer.parseUnsignedInt(strLength, 16);
			// The sum wraps in 32 bits, so address 0xFFFF0000 with length 0x20000 gives end
			// 0x10000.
			int end = address + length;
			String strEnd = "0x" +Integer.toHexString(end);	
    		arrAvailableRegion[i+1] = ldConfigList.get(i).getName() + "(" +ldConfigList.get(i).getAddress() +
					"-" +strEnd + ")";
    	}
    	try {
			// Must follow the label loop, because refreshMap looks up each label's region name in
			// the script.
			initializeMap(activeProj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int pos = strContent.indexOf(".text :");
		if(pos == -1 ) return null;
		beforeText = strContent.substring(0,pos);
		afterText = strContent.substring(pos);		
    	LDSpecificDialog ldSpecificDialog = new LDSpecificDialog(arrAvailableRegion,objFileName,window.getShell());
		Set<Entry<String, TreeSet<String>>> entrySet = map.entrySet();
    	Iterator<Entry<String, TreeSet<String>>> iterator = entrySet.iterator();
    	
    	 
    	// Preselects the region whose set already holds an object's text entry, and a later match
    	// overrides an earlier one. If objFileName is empty, split still yields one empty name.
    	for(String str : objFileName.split(", ")){
    		iterator = entrySet.iterator();
    		while(iterator.hasNext()){
        		Entry<String,TreeSet<String>> entry = iterator.next();
        		if(entry.getValue().contains(str+"(.text .text.* .rodata .rodata*)"))
        		{
					ldSpecificDialog.setStrTextSelection(entry.getKey());
        		}
        	}
    	}
    	

    	// A return value of 0 is the JFace OK code; on cancel nothing is written.
    	if(ldSpecificDialog.open() == 0){
    	
    		entrySet = map.entrySet();
    		// Each object loses its text, data and bss entries in every region. Only the text
    		// entry is then filed under the chosen label, so data and bss entries fall back to the
    		// script's own rules.
    		for(String str : objFileName.split(", ")){
				iterator = entrySet.iterator();
        		while(iterator.hasNext()){
        			Entry<String,TreeSet<String>> entry = iterator.next();
        			if(entry.getValue().contains(str+"(.text .text.* .rodata .rodata*)")){
        				entry.getValue().remove(str+"(.text .text.* .rodata .rodata*)");
        			} 
        			if(entry.getValue().contains(str+"(.data .data.* .sdata .sdata.* .sdata2.* .srodata .srodata*)")){
        				entry.getValue().remove(str+"(.data .data.* .sdata .sdata.* .sdata2.* .srodata .srodata*)");
        			}
        			if(entry.getValue().contains(str+"(.sbss* .bss* COMMON*)")){
        				entry.getValue().remove(str+"(.sbss* .bss* COMMON*)");
        			}
        			// A region left with no entries is dropped, even one that was already empty,
        			// so no block is written for it.
        			if(entry.getValue().isEmpty()){
        				iterator.remove();
        			}
        	}
    			
        	strTextSelection = ldSpecificDialog.getStrTextSelection();
        	if(!strTextSelection.isEmpty())
        	{
        		if(map.containsKey(strTextSelection)){
    				map.get(strTextSelection).add(str+"(.text .text.* .rodata .rodata*)");
            	}else{
            		TreeSet<String> tr = new TreeSet<String>();
            		tr.add(str + "(.text .text.* .rodata .rodata*)");          		
            		map.put(strTextSelection,tr);
            	}
        	}
        }
    		

    	// Keyed by region name without the address part; true means the code runs in place from
    	// that region, so modifyLD writes a single section there and modifyS writes no copy loop.
    	HashMap<String, Boolean> mapRunInRegion = LDSpecificDialog.getMap();
    		try {
				// The script is written before the startup file. The symbols used by the copy
				// loops come from the sections modifyLD generates.
				modifyLD(mapRunInRegion);
				modifyS(mapRunInRegion);
    			IFileStore fileStore = EFS.getLocalFileSystem().getStore(ldFile.toURI());
        		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        	    final TextEditor editor = (TextEditor) IDE.openInternalEditorOnFileStore( page, fileStore );
        	    editor.setInput(editor.getEditorInput());	
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

        }	
   		return null;
	}
	
	private  void  modifyLD(HashMap<String, Boolean> mapRunInRegion) throws IOException
	{
		// Earlier generated blocks always run from the first marker to the end of beforeText, so
		// cutting from there removes them before they are rebuilt.
		int pos = beforeText.indexOf("\r\n/* Section Transfer:");
		if(pos != -1)
		{
			String strOldSections = beforeText.substring(pos);
			beforeText = beforeText.replace(strOldSections, EMPTY_STR);
		}
		Set<Entry<String, TreeSet<String>>> entrySet = map.entrySet();
		Iterator<Entry<String, TreeSet<String>>> iterator = entrySet.iterator();	
		while(iterator.hasNext())
		{
			Entry<String,TreeSet<String>> entry = iterator.next();
			// For "RAM(0x20000000-0x20008000)" the key is "RAM".
			String key = entry.getKey().substring(0, entry.getKey().indexOf("("));
    	    // FLASH and the default label get no block; their objects stay in the script's normal
    	    // sections.
    	    if(key.equals("<default>") || key.equals("FLASH")){
    	    	continue;
    	    }			
			beforeText += "\r\n/* Section Transfer: Add specified source in " + key + " */\r\n";
			// A run-in-place region gets a ".text1" section that is both placed and loaded in the
			// region.
			if(mapRunInRegion.containsKey(key) && mapRunInRegion.get(key))
			{
				beforeText += "\r\n" + "." + "text1 :\r\n\t{\r\n\t\t. = ALIGN(4);\r\n";
				for(String strSection : entry.getValue()){
					beforeText += "\t\t*"  + strSection+"\r\n";
				}
				beforeText += "\t\t. = ALIGN(4);\r\n\t} >" + key + " AT>" + key +"\r\n";			
			}
			else{
				// Copied regions get three sections. For key RAM, RAM_ram marks the run address
				// RAM_RAM inside RAM with its load in FLASH, and RAM_flash marks the FLASH load
				// address RAM_FLASH. RAM_tf holds the entries and ends at RAM_TF. modifyS copies
				// from RAM_FLASH to RAM_RAM until it reaches RAM_TF, and refreshMap finds "RAM_tf
				// :" to read the list back.
				beforeText += "\t" + key + "_ram"  +  " :\r\n" + 
						     "\t{\r\n" + "\t\t. = ALIGN(4);\r\n" +
						     "\t\tPROVIDE(" + (key + "_ram").toUpperCase() +" = .);\r\n" +
						     "\t} >" + key +" AT>" + "FLASH\t\r\n" + "\r\n" +
						     "\t" + key + "_flash"  +  " :\r\n" + 
						     "\t{\r\n" + "\t\t. = ALIGN(4); \r\n" +
						     "\t\tPROVIDE(" + (key + "_flash").toUpperCase() +" = .);\r\n" +
						     "\t} >FLASH" +" AT>FLASH" + "\r\n"
						     + "\r\n" +
							     "\t" + key + "_tf"  +  " :\r\n" + 
							     "\t{\r\n" + "\t\t. = ALIGN(4);\r\n";
				for(String strSection : entry.getValue()){
					beforeText += "\t\t*"  + strSection+"\r\n";			
					beforeText += "\t\t. = ALIGN(4);\r\n";		
				}
				beforeText += "\t\tPROVIDE(" + (key + "_tf").toUpperCase() +" = .);\r\n" +
							"\t} >" + key + " AT>FLASH\r\n";
			}			
		}
		String strNewContent = beforeText +"\r\n"+afterText;		
		// "rws" writes content and metadata synchronously, and truncating first leaves no old tail
		// when the new text is shorter. getBytes uses the platform default charset.
		RandomAccessFile randomAccessFile = new RandomAccessFile(ldFile,"rws");
		randomAccessFile.setLength(0);
		randomAccessFile.write(strNewContent.getBytes());
		randomAccessFile.close();		
	}
	
	private void modifyS(HashMap<String, Boolean> mapRunInRegion) throws Exception
	{	
		StringBuffer stringBuffer = new StringBuffer();		
		// With no startup file only the linker script is changed.
		if(sFile == null || !sFile.exists()){
			return;
		}		
		FileReader fr = new FileReader(sFile);
		int ch;
	    while ((ch = fr.read()) != -1){
			stringBuffer.append((char)ch);
        }
  
    	String sFileContent = stringBuffer.toString();		
		// The startup file can take two layouts. If it has this marker, which is matched with a
		// bare "\n", RISC-V copy loops are inserted just before it. Otherwise Arm Thumb loops go
		// before the data-initializer comment.
		int pos = sFileContent.indexOf("2:\n\t/* clear bss section */");
		if(pos != -1) 
		{  

	    	String before = sFileContent.substring(0,pos);
	    	String after = sFileContent.substring(pos);    
			// Drops earlier generated loops, which always end right at the insertion point.
			pos = before.indexOf("\r\n/* Section Transfer: Load text section");
			if(pos != -1)
			{
				String strOldSections = before.substring(pos);
				before = before.replace(strOldSections, EMPTY_STR);
			}
	    	
	    	Set<Entry<String, TreeSet<String>>> entrySet = map.entrySet();
	    	Iterator<Entry<String, TreeSet<String>>> iterator = entrySet.iterator();	    	
	        while(iterator.hasNext())
	        {
    			Entry<String,TreeSet<String>> entry = iterator.next();
    			String key = entry.getKey().substring(0, entry.getKey().indexOf("("));
        	    // Copy loops are needed only for regions whose code is loaded from FLASH and run
        	    // elsewhere.
        	    if(key.equals("<default>") ||
        	    	key.equals("FLASH")|| (mapRunInRegion.containsKey(key) && mapRunInRegion.get(key))){
        	    	continue;
        	    }
    			// a0 walks the NAME_FLASH source and a1 walks the NAME_RAM destination, one word
    			// at a time, while a1 is below a2 = NAME_TF. "2f" jumps to the next "2:" ahead,
    			// which is the next generated block or, for the last one, the existing "2:" that
    			// starts the after text.
    			before += "\r\n/* Section Transfer: Load text section from flash to " + key + " */"+"\r\n2:\t\r\n" +
    			    "\tla a0, " +key.toUpperCase() + "_FLASH\r\n" +
    				"\tla a1, " +key.toUpperCase()+ "_RAM\r\n" +
    				 "\tla a2, " +key.toUpperCase()+ "_TF\r\n" +
    				 "\tbgeu a1, a2, 2f\r\n" +
    				 "1:\r\n" +
    				 "\tlw t0, (a0)\r\n" +
    				 "\tsw t0, (a1)\r\n" +
    				
    				 "\taddi a0, a0, 4\r\n" +
    				 "\taddi a1, a1, 4\r\n" +
    				 "\tbltu a1, a2, 1b\r\n" ;	
    				 
		        }
				
		    	sFileContent = before +after;
				RandomAccessFile randomAccessFile = new RandomAccessFile(sFile,"rws");
				randomAccessFile.setLength(0);
				randomAccessFile.write(sFileContent.getBytes());
				randomAccessFile.close();		    	
			}
		else{
			
			pos = sFileContent.indexOf("\r\n/* Copy the data segment initializers from flash to SRAM */");
			if(pos != -1)
			{
		    	String before = sFileContent.substring(0,pos);
		    	String after = sFileContent.substring(pos);
				// Removes earlier generated Arm blocks before the data-initializer comment, which
				// is the insertion point.
				pos = before.indexOf("\r\n/* Section Transfer: Copy the text segment");
				if(pos != -1) {
					String strOldSections = before.substring(pos);
					before = before.replace(strOldSections, EMPTY_STR);
				}	    	
		    	
		    	Set<Entry<String, TreeSet<String>>> entrySet = map.entrySet();
		    	Iterator<Entry<String, TreeSet<String>>> iterator = entrySet.iterator();	    	
		        while(iterator.hasNext())
		        {
	    			Entry<String,TreeSet<String>> entry = iterator.next();
	    			String key = entry.getKey().substring(0, entry.getKey().indexOf("("));
	        	    if(key.equals("<default>") ||
	        	    	key.equals("FLASH")|| (mapRunInRegion.containsKey(key) && mapRunInRegion.get(key))){
	        	    	continue;
	        	    }
	    			// r1 is the byte offset. Words are copied from NAME_FLASH+r1 to NAME_RAM+r1
	    			// while NAME_RAM+r1 is below NAME_TF. The labels end in the region name, so
	    			// each region's block defines its own.
	    			before += "\r\n/* Section Transfer: Copy the text segment from flash to " + key + " */"+ "\r\n" +
	    				" movs r1, #0\r\n"+" b   LoopCopytextInit_" + key + "\r\n" +
	    				"\r\n" + "CopytextInit_" + key + ":" +"\r\n ldr r3, =" + key.toUpperCase() + "_FLASH" +"\r\n"+
	    				" ldr r3, [r3, r1]\r\n" +
	    				" str r3, [r0, r1]\r\n"+
	    				" adds r1, r1, #4\r\n" +"\r\n" +"LoopCopytextInit_" + key + ":\r\n" +
	    				" ldr r0, =" + key.toUpperCase() + "_RAM" +"\r\n ldr r3, =" + key.toUpperCase() + "_TF" +
	    				"\r\n" +	"adds r2, r0, r1" + "\r\n" + " cmp r2, r3" + "\r\n" +
	    				" bcc CopytextInit_" + key + "\r\n";	    				
	        		}
					
			    	sFileContent = before +after;
					RandomAccessFile randomAccessFile = new RandomAccessFile(sFile,"rws");
					randomAccessFile.setLength(0);
					randomAccessFile.write(sFileContent.getBytes());
					randomAccessFile.close();		    	
				}
		    	
		        }
		
			if(fr != null){
				fr.close();
			}
		}
	
	private void initializeMap(IProject activeProj) throws Exception{
		// Takes the first file ending in ".S" or ".s" in the project's Startup folder; listFiles
		// gives no ordering guarantee.
		String startupDirPath = activeProj.getLocation().toOSString() + File.separator+"Startup";
		File startupDirFile = new File(startupDirPath);
		if(startupDirFile.exists() && startupDirFile.isDirectory()){
			for(File file: startupDirFile.listFiles()){
				if(file.getName().endsWith(".S") || file.getName().endsWith(".s")){
					this.sFile = file;
					break;
				}
			}
		}
        if( ldFile != null )
        {
        	StringBuffer stringBuffer = new StringBuffer();
        	// Reads the script one char at a time with the default charset, then rebuilds map from
        	// it.
        	FileReader fr = new FileReader(ldFile);
            int ch;
            while ((ch = fr.read()) != -1){
    			stringBuffer.append((char)ch);
            }
            fr.close();
            strContent = stringBuffer.toString();
            refreshMap(strContent);
        }	
	}
	private void refreshMap(final String strContent){
		// Rebuilds map from the script text alone. Only labels containing "(0x" are checked, so
		// "<default>" never becomes a key here.
		map.clear();
		for(String strAvailableRegion:arrAvailableRegion)
		{
			int regionStart = strAvailableRegion.indexOf("(0x");
			if(regionStart != -1){
				String regionName = strAvailableRegion.substring(0, regionStart);
				// Copied layout: entries lie between "NAME_tf :" and the next "PROVIDE(", which is
				// the NAME_TF line written by modifyLD. This search comes first because that
				// layout also carries the marker searched below.
				int index = strContent.indexOf(regionName+"_tf :");
				if(index != -1){
					TreeSet<String> tr = new TreeSet<String>();
					String after = strContent.substring(index);
	    	    	int provideIndex = after.indexOf("PROVIDE(");
	    	    	String mid = after.substring(0,provideIndex);
	    	    	// Lines are split on "\r\n", so entries are found only in a script with CRLF
	    	    	// line ends.
	    	    	String lines[] = mid.split("\r\n");
	    	    	 for(String line:lines){
	    	    		Matcher matcher = patternLd.matcher(line);
	    	    		if(matcher.matches()){
	    	    			tr.add(matcher.group(1)+matcher.group(2));
	    	    		}
	    	    	}
	                map.put(strAvailableRegion,tr);
				}else{
					// Run-in-place layout: entries lie between the marker comment and the ". =
					// ALIGN(4);" that closes the ".text1" section.
					int index2 = strContent.indexOf("Add specified source in "+ regionName +" */");
					if(index2 != -1){
						TreeSet<String> tr = new TreeSet<String>();
						String after = strContent.substring(index2);
		    	    	int secAlignIndex = after.indexOf(". = ALIGN(4);\r\n\t}");
		    	    	String mid = after.substring(0,secAlignIndex);
		    	    	String lines[] = mid.split("\r\n");
		    	    	 for(String line:lines){
		    	    		Matcher matcher = patternLd.matcher(line);
		    	    		if(matcher.matches()){
		    	    			tr.add(matcher.group(1)+matcher.group(2));
		    	    		}
		    	    	}
		                map.put(strAvailableRegion,tr);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the first element selected in the Project Explorer. A C element yields its project,
	 * and its file name up to the first dot plus ".o" becomes objFileName, so "main.c" gives
	 * "main.o". A workspace file is read as an ELF archive whose object names are joined with ",
	 * ", for example "a.o, b.o". Any other selection, or an IOException, returns null.
	 */
	private IProject getSelectionProject(){
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	    if (window != null)
		{
			IWorkbenchPage page = window.getActivePage();
            IViewPart part = page.findView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
            if (part != null)
            {
                NavigatorContentService contentService = (NavigatorContentService) Adapters.adapt(part, INavigatorContentService.class);
                
                if (contentService != null)
                {				
    	          CommonViewer viewer = (CommonViewer) contentService.getViewer();
    	          Object selection = viewer.getSelection();
    	    	  if( selection instanceof TreeSelection ){
					TreeSelection treeSelection = (TreeSelection) selection;
					Object element = treeSelection.getFirstElement();
					if( element instanceof ICElement ){
						ICElement icElement = (ICElement) element;
						File srcFile = new File(icElement.getLocationURI().toString());
						int posDot = srcFile.getName().indexOf(".");
						objFileName = srcFile.getName().substring(0,posDot) +".o";
						return icElement.getCProject().getProject();
					} else if( element instanceof IFile ){
						IFile ifile = (IFile) element;
						try {
							IBinaryParser.IBinaryObject[] arr = new ElfBinaryArchive(new ElfParser(),
									ifile.getLocation()).getObjects();
							for (int i = 0; i < arr.length; i++) {
								objFileName += arr[i].getName();
								if (i != arr.length - 1) objFileName += ", ";
							}

							return ifile.getProject();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    	    	  }
                }
		    }
		}
	    return null;
	}
}
