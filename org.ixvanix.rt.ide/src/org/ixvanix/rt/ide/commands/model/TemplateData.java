/*
 * Parses a template description XML file into a TemplateData whose public fields callers read
 * directly. read loads the document and requires a /template root element. It copies the root's
 * title, image and thumb attributes and the optional /template/desc element. Each /template/file
 * element becomes a FileEntry holding its type, src, dest, comma-split attrs, and its glob-style
 * include and exclude filters converted to regular expressions. Null comes back when the XML can't
 * be read or has no root; a template with no file elements still yields data, with fileItems left
 * null.
 */
package org.ixvanix.rt.ide.commands.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.ixvanix.rt.ide.util.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TemplateData {

	/**
	 * Create TemplateData from a template description file.
	 * @param rootPath - Template folder path
	 * @param descFile - Description file path.
	 * @return TemplateData object
	 */
	public static TemplateData read(String rootPath, File descFile) {
        Document doc = XMLUtil.readXML(descFile);
        if (doc == null)
        	return null;
        
        TemplateData data = new TemplateData();
        data.rootPath = rootPath;
        // templateFileName is the last path segment of rootPath, so "/work/templates/basic" gives
        // "basic"; it is set before the root check, but the object is dropped if that check fails.
        data.templateFileName = new File(rootPath).getName();

        // /template
        Element template = (Element)XMLUtil.getDOMNode(doc, "/template");
        if (template == null)
        	return null;
        
        String title = template.getAttribute("title");
        String image = template.getAttribute("image");
        String thumbImage = template.getAttribute("thumb");

        // /template/desc
        Element desc = (Element)XMLUtil.getDOMNode(doc, "/template/desc");
        String descType = null;
        String descSrc = null;
        String descContent = null;
        // desc is optional; without it all three desc fields stay null, while a present desc
        // lacking an attribute yields an empty string, as DOM getAttribute does.
        if (desc != null) {
        	descType = desc.getAttribute("type");
        	descSrc = desc.getAttribute("src");
        	descContent = desc.getTextContent();
        }
        
        data.title = title;
        data.image = image;
        data.thumbImage = thumbImage;
        data.descType = descType;
        data.descSrc = descSrc;
        data.descContent = descContent;
        
        // /template/file
        NodeList files = XMLUtil.getDOMNodes(doc, "/template/file");
        // Returning here leaves fileItems null, the same result as when no file Element is found.
        if (files == null)
        	return data;

        int fileCnt = files.getLength();
        for (int i = 0; i < fileCnt; i++) {
        	Node fileNode = files.item(i);
        	if (!(fileNode instanceof Element))
        		continue;
        	
        	Element file = (Element)fileNode;
        	
        	String tempFileType = file.getAttribute("type");
        	String src = file.getAttribute("src");
        	String dest = file.getAttribute("dest");
        	String attrs = file.getAttribute("attrs");
        	// Convert comma separated attrs string
        	// to String array
        	String[] attrsArr = null;
        	if (attrs != null && !attrs.isEmpty()) {
        		// split does not trim and drops trailing empty entries, so "a, b" yields "a" and "
        		// b", and "a,b," yields two entries.
        		attrsArr = attrs.split(",");
        	}

        	FileEntry fileEntry = new FileEntry(tempFileType, src, dest, attrsArr);

        	// The relative path "filter" matches only filter children of this file element; one
        	// filter element may carry both include and exclude.
        	NodeList filters = XMLUtil.getDOMNodes(file, "filter");
        	if (filters != null) {
        		int filterCnt = filters.getLength();
        		for (int j = 0; j < filterCnt; j++) {
        			Node filterNode = filters.item(j);
        			if (!(filterNode instanceof Element))
        				continue;
        			
        			Element filter = (Element)filterNode;
        			String inc = filter.getAttribute("include");
        			if (inc != null && !inc.isEmpty())
        				fileEntry.addIncludeFilter(inc);
        			
        			String exc = filter.getAttribute("exclude");
        			if (exc != null && !exc.isEmpty())
        				fileEntry.addExcludeFilter(exc);
        		}
        	}
        		
        	// The list is created lazily, so fileItems stays null unless at least one file element
        	// was read; callers must check for null.
        	if (data.fileItems == null)
        		data.fileItems = new ArrayList<FileEntry>();
        	data.fileItems.add(fileEntry);
        }

        return data;
	}
	
	public String rootPath;
	public String title;
	public String image;
	public String thumbImage;
	public String descType;
	public String descSrc;
	public String descContent;
	public List<FileEntry> fileItems;
	public String templateFileName;
	
	/**
	 * class for file node.
	 */
	public static class FileEntry {
		public FileEntry(String type, String src, String dest, String[] attrs) {
			this.type = type;
			this.src = src;
			this.dest = dest;
			this.attrs = attrs;
		}

		public String type;
		public String src;
		public String dest;
		public String[] attrs;
		public List<String> includeFilters = new ArrayList<String>();
		public List<String> excludeFilters = new ArrayList<String>();
		
		/**
		 * The array overloads pass each element through the single-string conversion below.
		 */
		public void addIncludeFilter(String[] filters) {
			for(String filter : filters)
				addIncludeFilter(filter);
		}
		public void addExcludeFilter(String[] filters) {
			for(String filter : filters)
				addExcludeFilter(filter);
		}

		/**
		 * Turns a glob into a regex. The dot is escaped first so the dots added by the later
		 * replacements stay wildcards: "*.c" becomes "*\.c" and then ".*?\.c", and "a?.h" becomes
		 * "a.?\.h", where ? matches zero or one character. Other regex characters in the glob are
		 * left untouched.
		 */
		public void addIncludeFilter(String filter) {
			filter = filter.replace(".", "\\.").replace("?", ".?").replace("*", ".*?");
			includeFilters.add(filter);
		}
		
		public void addExcludeFilter(String filter) {
			filter = filter.replace(".", "\\.").replace("?", ".?").replace("*", ".*?");
			excludeFilters.add(filter);
		}
	}
}
