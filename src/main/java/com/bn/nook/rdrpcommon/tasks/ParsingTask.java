/*
 * Reads OPS/replicaMap.xml from the shared ContentReader with a SAX handler, builds page, article
 * and table-of-contents lists, links pages to articles, and posts each result to the handler as a
 * separate message. The parse is tied to the file name given at construction: once ContentReader
 * reports another file, parsing aborts and nothing more is sent. Up to three attempts are made
 * before an error message is posted.
 */
package com.bn.nook.rdrpcommon.tasks;

import android.os.Message;
import android.util.Log;

import com.bn.nook.rdrpcommon.RDRPCommonActivity;
import com.bn.nook.rdrpcommon.content.ContentReader;
import com.bn.nook.rdrpcommon.model.Article;
import com.bn.nook.rdrpcommon.model.Page;
import com.bn.nook.rdrpcommon.model.TableOfContent;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ParsingTask extends BaseTask {
	public static final int CMD_SET_PAGES = 9100;
	public static final int CMD_SET_TITLE = 9101;
	public static final int CMD_SET_ARTICLES = 9102;
	public static final int CMD_SET_TOC = 9103;

	private String fileName = "";
	private static final String TAG = ParsingTask.class.getSimpleName();
	
	public ParsingTask(String fileName) {
		this.fileName = fileName;
	}
	
	public void onRun() {
		// A failed attempt loops back for another parse, so a file is parsed at most three times.
		int attempt = 0; 
		
		while (attempt < 3) {
			InputStream in = null;
			try {
				// The check, the parse and the posting all run while holding the lock on this
				// fileName string object, so another thread synchronizing on the same instance
				// waits until the results are posted.
				synchronized (fileName) {
					// If the reader has already switched to another file, stop without parsing or
					// posting anything.
					if (!fileName.equals(ContentReader.getInstance().getFileName())) {
						break;
					}
					
					in = ContentReader.getInstance().get("OPS/replicaMap.xml");
					
					ParsingTaskHandler contentHandler = new ParsingTaskHandler();
			        XMLReader reader = XMLReaderFactory.createXMLReader();
			        reader.setContentHandler(contentHandler); 
			        // never resolve external entities
			        reader.setEntityResolver(new EntityResolver() {
			        	public InputSource resolveEntity(String publicId, String systemId) {
			        		return new InputSource(new StringReader(""));
			        	}
			        });

					// Because a Reader-based InputSource is used, the content is decoded as UTF-8
					// whatever encoding the XML declares.
					reader.parse(new InputSource(new InputStreamReader(in, "UTF-8"))); 

			        /* update links */
			        ArrayList<Article> articleList = contentHandler.articleList;
					ArrayList<Page> pagesList = contentHandler.pagesList;
					HashMap<String, Integer> mapping = contentHandler.mapping;
					
					// A link whose target equals an Article's file gets that article's index, and
					// the page number is appended to that article's pages. Example: an article
					// with file a.html at index 2 and page 5 with a Group target a.html give the
					// link index 2 and add 5 to article 2's pages. Targets with no matching
					// article are left untouched.
					int end = pagesList.size();
			        for (int i = 0; i < end; i++) {
			        	Page p = pagesList.get(i);
			        	if (p.getArticles() != null) {
			        		List<Page.ArticleLink> pageArticles = p.getArticles();
			        		int kend = pageArticles.size();
			        		for (int k = 0; k < kend; k++) {
			        			Page.ArticleLink aLink = pageArticles.get(k);
				        		if (mapping.containsKey(aLink.getLink())) {
				        			aLink.setIndex(mapping.get(aLink.getLink()));
				        			int idx = mapping.get(aLink.getLink());
				        			articleList.get(idx).getPages().add(p.getPageNumber()); 
				        		}
			        		}
			        	}
			        }
			        
			        // The file may have changed while links were resolved; checking again keeps
			        // stale results from being posted.
			        if (!fileName.equals(ContentReader.getInstance().getFileName())) {
						break;
					}
			        
					// Pages and articles are always posted, the TOC only when it has entries, and
					// the title last; the title is null if no Title element had text.
					handler.obtainMessage(CMD_SET_PAGES, pagesList).sendToTarget();
					handler.obtainMessage(CMD_SET_ARTICLES, articleList).sendToTarget();
					
					TableOfContent toc = contentHandler.toc;
					if (toc != null && toc.size() > 0) {
						handler.obtainMessage(CMD_SET_TOC, toc).sendToTarget();
					}
					handler.obtainMessage(CMD_SET_TITLE, contentHandler.title).sendToTarget();
				}
				
				// On success onRun returns normally, so BaseTask.run then posts
				// TASK_COMPLETE_EVENT as an empty message because getMessage returns null.
				return;
			} catch (Exception e) {
				// Only the third failure is reported, and only while the file is still current; an
				// abort caused by a file switch stays silent, and the next pass breaks at the name
				// check.
				if (attempt + 1 >= 3 && fileName.equals(ContentReader.getInstance().getFileName())) {
					Log.e(TAG, "parsing failed: OPS/replicaMap.xml", e);
					if (handler != null) {
						Message msg = handler.obtainMessage(RDRPCommonActivity.ERROR_CMD, "Unable to open a book: " + fileName + "\nInvalid File Format.");
			        	handler.sendMessage(msg);
					}
				}
			} finally {
				// Runs on every path, including break and return, and ignores close errors.
				if (in != null) {
					try {
						in.close();
					} catch (Throwable t) {}
				}
			}
			
			attempt++;
		}
	}
	
	/**
	 * SAX callbacks fill these collections in document order, and onRun reads them after parse
	 * returns. Child elements attach to the most recent Page, Article or TocEntry, so they must
	 * come after their parent.
	 */
	private class ParsingTaskHandler implements ContentHandler {
		ArrayList<Page> pagesList = new ArrayList<Page>();
		ArrayList<Article> articleList = new ArrayList<Article>();
        TableOfContent toc = new TableOfContent();
        /**
         * Maps an Article's file attribute to its index in articleList; a repeated file name keeps
         * the later index.
         */
        HashMap<String, Integer> mapping = new HashMap<String, Integer>(); 		
        String title = null;
        /**
         * curQName is the element now open and is cleared at any end tag; curTag is the last of
         * Pages, Articles or TOC seen and stays set until another of those starts.
         */
        String curQName = null;
        String curTag = null;
        StringBuilder text = new StringBuilder();
		public void setDocumentLocator(Locator locator) {}

		public void startDocument() throws SAXException {}

		public void endDocument() throws SAXException {}

		public void startPrefixMapping(String prefix, String uri) throws SAXException {}

		public void endPrefixMapping(String prefix) throws SAXException {}

		public void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException { 
			curQName = qName;
			// Text is collected afresh from each start tag, so characters() sees only the text of
			// the element opened last.
			text.setLength(0);
			
			// Throwing here makes reader.parse fail, which ends this attempt as soon as the open
			// file changes.
			if (!fileName.equals(ContentReader.getInstance().getFileName())) {
				throw new SAXException("abort parsing");
			}
			
			if (qName.equals("Pages")) {
				curTag = qName;
			} else if (qName.equals("Articles")) {
				curTag = qName;
			} else if (qName.equals("TOC")) {
				curTag = qName;
			}
			
			// Names are matched case-sensitively, and Page means different things by section: it
			// builds a page under Pages but completes the latest entry under TOC.
			if (qName.equals("Page")) {
				if (curTag.equals("Pages")) {
					Page p = new Page();
					// A missing or non-numeric pageNum becomes 0.
					p.setPageNumber(safeParseInt(atts.getValue("pageNum")));
					p.setImage(atts.getValue("file"));
					p.setThumbnail(atts.getValue("thumbFile"));
					pagesList.add(p);
				} else if (curTag.equals("TOC")) {
					// Completes the latest TocEntry. Its pagenum is used as a zero-based index
					// into pagesList; a missing, non-numeric or out-of-range index leaves the
					// item without a thumbnail.
					TableOfContent.Item item = toc.get(toc.size() - 1);
					item.chapterNo = atts.getValue("pagenum");
					int pageIndex = -1;
					try {
						pageIndex = Integer.parseInt(item.chapterNo);
					} catch (NumberFormatException e) {}
					if (pageIndex >= 0 && pageIndex < pagesList.size()) {
						Page page = pagesList.get(pageIndex);
						
						if (page.getThumbnail() != null) {
							item.thumbnail = "OPS/" + page.getThumbnail();
						}
					}
				}
			} else if (qName.equals("Group")) {
				if (curTag.equals("Pages")) {
					Page p = pagesList.get(pagesList.size() - 1);
					// Pages numbered 0, including those whose number failed to parse, get no
					// article links.
					if (p.getPageNumber() != 0) {
						if (p.getArticles() == null) {
							p.setArticles(new ArrayList<Page.ArticleLink>());
						}
						p.getArticles().add(p.new ArticleLink(atts.getValue("ePubTarget")));
					}
				}
			} else if (qName.equals("Article")) {
				if (curTag.equals("Articles")) {
					Article a = new Article();
					a.setRef(atts.getValue("file"));
					// The index is recorded before add, so it equals this article's position in
					// the list.
					mapping.put(a.getRef(), articleList.size());
					a.setArticleId(atts.getValue("id"));
					articleList.add(a); 
				}
			} else if (qName.equals("TocEntry")) {
				if (curTag.equals("TOC")) {
					TableOfContent.Item item = new TableOfContent.Item();
					item.chapterName = atts.getValue("title");
					toc.add(item); 
				}
			}
		}
		
		/**
		 * Returns 0 for null or unparsable input; for example "12a" gives 0 and "12" gives 12.
		 */
		private int safeParseInt(String value) {
			int result = 0;
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {}
			
			return result;
		}
		
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Clearing the name keeps text that follows a child's end tag from being assigned to
			// the enclosing element.
			curQName = null;
		}
		
		public void characters(char[] buf, int offset, int len) throws SAXException {
			text.append(buf, offset, len);
			// Case matters: title and Summary under Articles set the latest article's fields,
			// Summary under TOC sets the latest entry's summary, and Title in any section sets the
			// book title.
			if (curTag != null) {
				if (curTag.equals("Articles")) {
					if (curQName != null && curQName.equals("title")) {
						// Text goes to the latest Article. characters() may split one text into
						// several calls, so the value is all the text since the element started.
						Article a = articleList.get(articleList.size() - 1);
						a.setTitle(text.toString());
					} else if (curQName != null && curQName.equals("Summary")) {
						Article a = articleList.get(articleList.size() - 1);
						a.setSummary(text.toString());
					}
				}
				if (curTag.equals("TOC")) {
					// parse summary for this toc item
					if (curQName != null && toc != null && toc.size() > 0) {
						TableOfContent.Item item = toc.get(toc.size() - 1);
						if (curQName.equals("Summary")) {
							item.summary = text.toString();
						}
					}
				}
			}
			
			if (curQName != null && curQName.equals("Title")) {
				title = text.toString();
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}

		public void processingInstruction(String target, String data) throws SAXException {}

		public void skippedEntity(String name) throws SAXException {}
	}
	
	@Override
	protected Message getMessage(int event) {
		return null;
	}
}
