/*
 * Accepts a POSTed envelope of encoded XML and acts on the suffix of its ArchiveName element.
 * Query (wvq) and extraction (wve) requests are answered at once with XML built from stored WEC
 * objects. Annotation, publish and bookmark requests decode each FileBase64 entry and rewrite file
 * references in the viewer files to vault URLs. They upload files through uploadFileInVault and
 * createObjects, join the remaining files into a BOOKMARKEDDATA body, and save that body as a new
 * WEC. A Hashtable created per request carries the vault URLs from each upload to the rewriting of
 * later files, so the order of entries in the envelope matters.
 */
package com.lanvebex.enovwebpublishservlet;

import com.lanvebex.PPRNBbase.query.PPRCriteria;
import com.lanvebex.PPRNBbase.uid.PortalUID;
import com.lanvebex.PPRNBbase.utils.EncodeDecodeString;
import com.lanvebex.catjsystem.CATServlet;
import com.lanvebex.catjsystem.CATServletManager;
import com.lanvebex.catjsystem.CATServletRequest;
import com.lanvebex.catjsystem.CATSession;
import com.lanvebex.catjsystem.catjsyreplica.Replica;
import com.lanvebex.catjsystem.catjsysso.CATBase64Utils;
import com.lanvebex.catjwsinfra.CATServiceException;
import com.lanvebex.catjwsinfra.CATServiceManager;
import com.lanvebex.catjwsinfra.SessionToken;
import com.lanvebex.catjwsinfra.SessionTokenHolder;
import com.lanvebex.enovcollaborativeworkspace.enovcwsinterfaces.PPRAccessFactory;
import com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec.WEC;
import com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec.WECException;
import com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec.WECQueries;
import com.lanvebex.enovcollaborativeworkspace.enovcwswec.wec.WECServices;
import com.lanvebex.enovfederationaccess.enovfedeutils.ENOVMap;
import com.lanvebex.pprgenericws.IPPRGenericServices;
import com.lanvebex.pprgenericws.Identifier;
import com.lanvebex.pprgenericws.IdentifierArrayHolder;
import com.lanvebex.pprgenericws.UserNamePassword;
import com.lanvebex.pprgenericws.pprreplica.AttributeDef;
import com.lanvebex.pprgenericws.pprreplica.AttributeDefList;
import com.lanvebex.pprgenericws.pprreplica.AttributeType;
import com.lanvebex.pprgenericws.pprreplica.ClassDef;
import com.lanvebex.pprgenericws.pprreplica.Instance;
import com.lanvebex.pprgenericws.pprreplica.InstanceSet;
import com.lanvebex.pprgenericws.pprreplica.Model;
import com.lanvebex.pprgenericws.pprreplica.ModelSet;
import com.lanvebex.xmlparser.xmlutils.XMLReader;
import com.lanvebex.xmlparser.xmlutils.XMLWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;

public class ENOVWebPublish extends CATServlet {
  /**
   * Charset name passed to new String(byte[], String) for the annotation header files; "UTF8" is a
   * Java alias of the UTF-8 charset.
   */
  private static String utf8 = "UTF8";

/**
 * Archive type codes chosen in request from the ArchiveName suffix; 0 means none was chosen, and
 * the WEC switch then returns without saving anything.
 */
private static final int ANNOTATION=1;
private static final int PUBLISH=2;
private static final int BOOKMARK=3;

/**
 * DOCID is appended to the Document UID built in uploadFileInVault, and WSID becomes the WID
 * attribute of every uploaded document.
 */
private String DOCID="";
private String WSID="";

 /**
  * Workspace service looked up again on every uploadFileInVault call and used there for the
  * session login.
  */
 private IPPRGenericServices iws=null;

 
 
 
  public ENOVWebPublish() {
  }
    
    /**
     * Handles one request end to end: reads exactly Content-Length bytes, decodes them to XML
     * text, parses it and routes on the ArchiveName suffix. Query and extraction replies set the
     * content length from the reply array before writing, then close the output.
     */
    public void request(String path, CATSession session, CATServletRequest request)
        throws IOException
    {
        System.out.println("ENOVWebPublishServlet REQUEST");
        if(request != null)
        {
            // Only a POST with a positive Content-Length is processed; any other request returns
            // without writing a response body.
            if(request.getMethod().equals("POST") && request.getContentLength() > 0)
            {
                String xml = null;
                long startTotal = System.currentTimeMillis();
                InputStream in = request.getInput();
                // The buffer is sized to the declared length and readNBytes reads until that count
                // or end of stream, so a shorter body leaves zero bytes at the end of the array.
                byte body[] = new byte[request.getContentLength()];
                int nbBytesToBeRead = request.getContentLength();
                in.readNBytes(body, 0, nbBytesToBeRead);
                
                try {
                    	// The raw body is turned into XML text by the HuffmanDecoder; an
                    	// IOException is logged and passed on to the caller unchanged.
                    	xml= (new com.lanvebex.enovtranslationservices.comp.HuffmanDecoder()).decodeString(body);
                } catch (java.io.IOException e) {
                	System.out.println(e.getMessage());
                	throw e;
                }

                // parse returns null for text it cannot parse, and then nothing is written back.
                Document doc = parse(xml);
                int iArchiveType = 0;
                if(null != doc)
                {
                    NodeList list = doc.getElementsByTagName("ArchiveName");
                	// Expects at least one ArchiveName element with a text child; only the first
                	// one decides what kind of request this is.
                	String archiveName = list.item(0).getFirstChild().getNodeValue();
                    if(archiveName != null)
                    {
                        // Matching is on the end of the name, e.g. "view.wva" gives ANNOTATION.
                        // The three archive types fall through to the upload and WEC code below,
                        // while wvq and wve reply and return.
                        if(archiveName.endsWith("wva")) iArchiveType = ANNOTATION;
                        else if(archiveName.endsWith("wvp")) iArchiveType = PUBLISH;
                        else if(archiveName.endsWith("wvb")) iArchiveType = BOOKMARK;
                        else if(archiveName.endsWith("wvq"))
                        {
                        	// handleQuery always returns an array, an empty QUERYRESULT on
                        	// failure, so its length can be used as the content length.
                        	byte queryResult[] = handleQuery(doc);
                            request.setContentLength(queryResult.length);
                            OutputStream out = request.getOutput();
                            out.write(queryResult);
                            out.flush();
                            out.close();
                            return; 
                        }
                        else if(archiveName.endsWith("wve"))
                        {
                            // handleExtraction always returns a SCRIPTS document, even when no WEC
                            // could be restored.
                            byte scripts[] = handleExtraction(doc);
                            request.setContentLength(scripts.length);
                            OutputStream out = request.getOutput();
                            out.write(scripts);
                            out.flush();
                            out.close();
                            return;                            
                            
                            
                        }
                        else
                        {
                            // Unknown suffix: logged, and the request ends without a response
                            // body.
                            System.err.println("Error : unknown ArchiveName : " + archiveName);
                            return;
                        }

                        // Each FileBase64 element holds one file as base64 text, with its file
                        // name in the Name attribute.
                        NodeList nodes = doc.getElementsByTagName("FileBase64");
                        int nbFiles = nodes.getLength();
                        
                        byte baWebProps[];
                        byte baPublish[];
                        byte baJavaScript[];
                        // Maps a file name to the FFDocAccess URL of its uploaded copy.
                        // putInVaultTable fills it and the chg methods read it, so a reference is
                        // rewritten only if the named file was uploaded earlier in this loop.
                        Hashtable hVaultTable = new Hashtable();
                        // The body starts with an XML declaration and the opening BOOKMARKEDDATA
                        // tag. Unrecognised files are appended after it, and the closing tag is
                        // added after the loop; getBytes uses the platform default charset.
                        byte baHTMLBody[] = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><BOOKMARKEDDATA>".getBytes();
                        byte baUIDList[] = null;
                        byte baName[] = null;
                        byte baCreator[] = null;
                        byte baDate[] = null;
                        // Set from the ViewerType file; it chooses the 2D WEC types for
                        // annotations and bookmarks.
                        boolean bViewerType2D=false;
                        for(int i = 0; i < nbFiles; i++)
                        {
                            Node node = nodes.item(i);
                            String base64Content = node.getFirstChild().getNodeValue();
                            String sFileName = ((Element)node).getAttribute("Name");
                            if(null != base64Content)
                            {
                                byte[] buffer = CATBase64Utils.decode(base64Content);
                                // Known names get special handling; the header and UIDList files
                                // only keep their bytes for building the WEC later.
                                if("ENOVIAWebProperties.xml".equals(sFileName))
                                {
                                	// The properties file is rewritten first, then uploaded and
                                	// registered, so files that come after it can be pointed at
                                	// its vault URL.
                                	baWebProps=chgENOVWebProperties(hVaultTable, buffer);
                                    putInVaultTable(baWebProps, sFileName, session, hVaultTable);
                                }
                                else
                                if("WebViewer.js".equals(sFileName))
                                {

                                	baJavaScript=chgJavaScript(hVaultTable, buffer);
                                    putInVaultTable(baJavaScript, sFileName, session, hVaultTable);
                                    
                                }
                                else if("Publish.wvp".equals(sFileName))
                                {
                                	// Publish.wvp is rewritten and uploaded but not put in the
                                	// vault table, so no later file is rewritten to point at it.
                                	baPublish=ChangePublishSrc(hVaultTable, buffer);
                                	uploadFileInVault(sFileName,baPublish);
                                }                                
                                else if("ViewerType".equals(sFileName))
                                {
                                    // Only the first byte is checked: '2' selects 2D, and any
                                    // other value keeps the 3D default.
                                    if (buffer[0]=='2') bViewerType2D=true;
                                }
                                else if("UIDList".equals(sFileName))
                                {
                                   	baUIDList=buffer;
                                }
                                else if("AnnotHeaderName".equals(sFileName))
                                {
                                   	baName=buffer;
                                }
                                else if("AnnotHeaderCreator".equals(sFileName))
                                {
                                   	baCreator=buffer;
                                }                                
                                else if("AnnotHeaderDate".equals(sFileName))
                                {
                                   	baDate=buffer;
                                }                                
                                else 
                                {
                                	// Any other file becomes part of the WEC result body.
                                	System.out.println( "adding object to WEC : " + sFileName);
                                	
                                	// Skip the XML declaration of the appended file
                                	int iOffset=0;
                                	// If the file starts with "<?", every byte up to and including
                                	// the first '>' is skipped. The post-increment leaves iOffset
                                	// one past that '>'; for <?xml version="1.0"?><A/> it ends at
                                	// 21, so only <A/> is appended.
                                	if(buffer[0]=='<' && buffer[1]=='?') {
                                		while(buffer[iOffset++]!='>');
                                	}
                                	byte[] temp = baHTMLBody;
									// The body is rebuilt as the old bytes followed by the kept
									// part of the new file, with length old length plus
									// buffer.length minus iOffset.
									baHTMLBody = new byte[temp.length+buffer.length-iOffset];
									System.arraycopy(temp, 0, baHTMLBody,0, temp.length);
									System.arraycopy(buffer, iOffset, baHTMLBody, temp.length, buffer.length-iOffset);                                	
    
                                }
	                        }
                        }
                        
                        // The closing tag is added once, after every fragment, so the body is well
                        // formed only when each fragment is.
                        byte[] temp = baHTMLBody;
  					  	byte[] FooterHtml = "</BOOKMARKEDDATA>".getBytes();
						baHTMLBody = new byte[temp.length+FooterHtml.length];
						System.arraycopy(temp, 0, baHTMLBody,0, temp.length);
						System.arraycopy(FooterHtml, 0, baHTMLBody, temp.length, FooterHtml.length);  					                        

						
						
                        
                        
                        long startCreateWEC = System.currentTimeMillis();
                        // baHTMLBody is never null here, so a WEC is built for every archive type
                        // that reaches this point.
                        if (baHTMLBody!=null || baName!=null) {
                        System.out.println("Creating WEC Object !");
                        try {
	                        WEC wec=null;
	                        // Chooses the WEC type and name from the archive type; here
	                        // iArchiveType is always ANNOTATION, PUBLISH or BOOKMARK.
	                        switch(iArchiveType) {
	                            case PUBLISH: {
			                        wec = new WEC("wvp");
			                        wec.setName("Publish");
			                        wec.setDescription("Publish");
	                                break;
	                                
	                            } //Publish
	
	                            case ANNOTATION: {
	                            		if (!bViewerType2D)	 wec = new WEC("wva");
										else wec = new WEC("wva2d");
			                            // The annotation name comes from the AnnotHeaderName file,
			                            // so an annotation archive must include that file.
			                            wec.setName(new String(baName,"utf-8"));
			                            wec.setDescription("Annotation");
	                                break;
	                                
	                            } //Annotation
	                            
	                            case BOOKMARK: {
	                           		if (!bViewerType2D)	wec = new WEC("wvb3d");
									else wec = new WEC("wvb2d");
									Calendar cal = Calendar.getInstance();
									// The name carries the current time in Date.toString form, so
									// two bookmarks saved at different times get different names.
									wec.setName("Bookmarked viewer "+cal.getTime().toString());
									wec.setDescription("Bookmarked viewer");
	                                break;
	                                
	                            } //Bookmark
	                            		                        	
	                           default:
	                        		return;
	                        }
	                        
	                        
				                if (baHTMLBody!=null) {
				              		// Stores the BOOKMARKEDDATA body as the WEC results through
				              		// the session; handleExtraction later reads it back and
				              		// unwraps it.
				              		wec.setResults(session,baHTMLBody);
				                }
				
				          		if (baUIDList!=null) {
				          			// The metadata is the list of value attributes of the UID
				          			// elements in the UIDList file.
				          			wec.setMetadata(retreiveMetadata(baUIDList));
				          		}
				
				                if (baName!=null) {
				                	// The specification is a single unclosed start tag, e.g.
				                	// <RESULT name="A" creator="u" date="d">. handleQuery later
				                	// drops its final '>' and appends a uid attribute.
				                	StringBuffer specs = new StringBuffer("<RESULT name=\"");
				                	specs.append(new String(baName, utf8));
				                	specs.append("\" creator=\"");
				                	if (baCreator!=null) specs.append(new String(baCreator, utf8));
				                	else specs.append(CATSession.getCurrentSession().getUserID());
				                	specs.append("\" date=\"");
				                	if (baDate!=null) specs.append(new String(baDate, utf8));
				                	else {
				                		Calendar cal = Calendar.getInstance();
				                		specs.append(cal.getTime().toString());
				                	}
				                	specs.append("\">");
					      			wec.setSpecifications(session, specs.toString().getBytes(utf8));
					      		}
	                        	
	                          
	                    	// saveAndBookmarkWEC persists the WEC; a WECException is logged and
	                    	// rethrown wrapped in an IOException.
	                    	PortalUID uidWEC = WECServices.saveAndBookmarkWEC(session, wec);
	                        System.out.println("UID of stored WEC :" + uidWEC);
	                    } catch (WECException ene) {
	                    	ene.printStackTrace();
	                    	throw new IOException(ene);
	                    }
                    
            
                        }

                        
                        long endCreateWEC = System.currentTimeMillis();
                        // The first figure covers everything from the start of the request,
                        // including decoding and vault uploads; the second covers only building
                        // and saving the WEC.
                        System.out.println("Time to create wec datas : " + (startCreateWEC-startTotal));                      
                        System.out.println("Time to save wec in vault : " + (endCreateWEC-startCreateWEC));                      
                            
                    } else
                    {
                        // Reached when the ArchiveName text node has a null value.
                        System.err.println("Error : unknown ArchiveName : " + archiveName);
                    }
                }
            }
        } else
        {
            // A null request is only logged.
            System.err.println("ERROR ENOVWebPublishServlet : CATServletRequest NULL");
        }
    }


	/**
	 * Each FileBase64 entry is a query document with UID elements, an optional QUERY type and an
	 * optional VIEWER type. The reply is built from the first entry holding at least one UID. If
	 * no entry qualifies, or anything throws, the empty QUERYRESULT at the end is returned.
	 */
	private byte[] handleQuery(Document doc) {
			try {
				NodeList nodes = doc.getElementsByTagName("FileBase64");
			    int nbFiles = nodes.getLength();
			    for(int i = 0; i < nbFiles; i++) {
			        Node node = nodes.item(i);
			        String base64Content = node.getFirstChild().getNodeValue();
			        if(null != base64Content)
			        {
				        byte[] buffer = CATBase64Utils.decode(base64Content);
				        System.out.println(new String(buffer,"utf-8"));
				        Document queryDoc = parse(new String(buffer,"utf-8"));
	                    NodeList list  = queryDoc.getElementsByTagName("UID");
	                    int nbElements = list.getLength();
	                    System.out.println("Got " + nbElements + " uids");
	                    // Slots are filled by element position, so uids keeps the order of the UID
	                    // elements in the query.
	                    String[] uids= new String[nbElements];
	                    Node node0;
	                    for(int j=0; j < nbElements; j++) {
	                    	Node no = list.item(j);
	                        if(no.getNodeType() == Node.ELEMENT_NODE) {
	                            Element el = (Element)no;
	                            uids[j]= el.getAttribute("value");
	                            System.out.println("Queried uid : " + uids[j]);
	                        }
	                    }
	                    if (uids.length>0) {
		                    int iQueryType=0;
		                    NodeList qList  = queryDoc.getElementsByTagName("QUERY");
		                    if (qList.getLength()>0) {
		                    	node0=qList.item(0);
			                    if(node0.getNodeType() == Node.ELEMENT_NODE) {
			                        Element element = (Element)node0;
			                        // A type attribute that is not an integer throws
			                        // NumberFormatException; the catch below turns that into the
			                        // empty result.
			                        iQueryType=Integer.valueOf(element.getAttribute("type")).intValue();
			                    }
		                    }
		                    System.out.println("Query type : " + iQueryType);
		                        
			                boolean b3D=true;                    		
		                    NodeList qList2  = queryDoc.getElementsByTagName("VIEWER");
		                    if (qList2.getLength()>0) {
		                    	node0=qList2.item(0);
			                    if(node0.getNodeType() == Node.ELEMENT_NODE) {
			                        Element element = (Element)node0;
			                        // Only the exact value "2D" switches to 2D, which selects the
			                        // wva2d WEC type instead of wva.
			                        b3D = !"2D".equals(element.getAttribute("type"));
			                    }
		                    }
		
		                    System.out.println("Query for " + (b3D?"3D":"2D") + " viewer ");
		                       
		                    String wecType="wva";
							if (!b3D)	wecType = "wva2d";
							
							PPRCriteria crit=null;
							PortalUID []uidsFound=null;
							
							// A non-zero query type calls computeCriteria with mode 0 and then
							// removes duplicate UIDs. Type 0 uses mode 2 and keeps the list from
							// the replica as it is.
							if (iQueryType!=0) {
								crit=WECQueries.computeCriteria(uids,wecType,0);
								Replica rtmp=WECQueries.performSearch(CATSession.getCurrentSession(), crit);
		                        PortalUID []uidTemp=WECQueries.extractWECUidsFromReplica(CATSession.getCurrentSession(), rtmp);
		                        Hashtable hList = new Hashtable(uidTemp.length);
		                       
		                        // Remove duplicated uids
		                        for(int a =0;a<uidTemp.length;a++) hList.put(uidTemp[a], uidTemp[a]);
		                        // hList holds each UID once, keyed by itself, so the array is
		                        // sized to the number of distinct UIDs.
		                        uidsFound= new PortalUID[hList.size()];
		                        int y=0;
			                    // Hashtable enumeration order is unspecified, so the reply order
			                    // can differ from the search order.
			                    for(Enumeration e = hList.keys(); e.hasMoreElements();uidsFound[y++] = (PortalUID)e.nextElement());
								
							} else {
								crit=WECQueries.computeCriteria(uids,wecType,2);
								Replica rtmp=WECQueries.performSearch(CATSession.getCurrentSession(), crit);
			                    uidsFound=WECQueries.extractWECUidsFromReplica(CATSession.getCurrentSession(), rtmp);
							}
		
						StringBuffer content = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><QUERYRESULT>");
	                    if (uidsFound!=null) {
		                    System.out.println("Number of uids found : " + uidsFound.length);						
	                    	WEC rWEC;
		                    for(int j=0; j < uidsFound.length; j++) {
	                    		// Each UID is restored in turn; a null WEC is logged and left out
	                    		// of the reply.
	                    		rWEC = WECServices.restoreWEC(CATSession.getCurrentSession(), uidsFound[j]);
		                    	if (rWEC!=null) {
			                    	StringBuffer sb= new StringBuffer(new String(rWEC.getSpecifications(CATSession.getCurrentSession()),"utf-8"));
			                    	// Turns the stored start tag into a self-closing one: <RESULT
			                    	// name="A" creator="u" date="d"> becomes <RESULT name="A"
			                    	// creator="u" date="d" uid="X" />.
			                    	sb.deleteCharAt(sb.length()-1);
			                    	sb.append(" uid=\"");
			                    	sb.append(uidsFound[j]);
			                    	sb.append("\" />");
			                    	
			                    	content.append(sb.toString());
		                    	} else System.err.println("ERROR : Restored wec is null !");
		                    }
	                    }
						content.append("</QUERYRESULT>");
                        System.out.println( content.toString());
                    	// The method returns here, so query documents after the first one with
                    	// UIDs are never read.
                    	return content.toString().getBytes("utf-8");
	                    }
	                }
		        }
			}
		    	  catch(Exception ene)
		    	    {
		    	        ene.printStackTrace();
		    	    }
		    	    // Fallback when no query file held a UID or an exception was caught; getBytes
		    	    // uses the platform default charset.
		    	    return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><QUERYRESULT></QUERYRESULT>".getBytes();
		   
		
	}
	

	/**
	 * For every UID in every FileBase64 query file, restores the WEC and appends the inner part of
	 * its results inside one SCRIPTS element. An exception stops the loops, but content gathered
	 * so far is still returned.
	 */
	private byte[] handleExtraction(Document doc) {
		StringBuffer allContents= new StringBuffer("<SCRIPTS>");
    	try {
			NodeList nodes = doc.getElementsByTagName("FileBase64");
		    int nbFiles = nodes.getLength();
		    for(int i = 0; i < nbFiles; i++) {
		        Node node = nodes.item(i);
		        String base64Content = node.getFirstChild().getNodeValue();
		        if(null != base64Content)
		        {
			        byte[] buffer = CATBase64Utils.decode(base64Content);
			        System.out.println(new String(buffer,"utf-8"));
	  	            // Reassigning doc does not change nodes, which still walks the envelope's
	  	            // FileBase64 elements.
	  	            doc = parse(new String(buffer,"utf-8"));
                    NodeList list  = doc.getElementsByTagName("UID");
                    int nbElements = list.getLength();
                    System.out.println("Got " + nbElements + " uids");
                    PortalUID uidPortal=null;
                    WEC rWEC = null;
                    for(int j = 0; j < nbElements; j++) {
                        Node node0 = list.item(j);
                        if(node0.getNodeType() == Node.ELEMENT_NODE) {
                            Element element = (Element)node0;
                            uidPortal=PortalUID.getPortalUID(element.getAttribute("value"));
                            rWEC = WECServices.restoreWEC(CATSession.getCurrentSession(), uidPortal);
                            // A UID whose WEC cannot be restored is logged and skipped, and the
                            // loop goes on with the next one.
                            if (rWEC==null) { System.err.println("ERROR : Restored wec is null !"); continue; }
                            String results= new String(rWEC.getResults(CATSession.getCurrentSession()),"utf-8");
                            // Keep what lies between the second opening tag and the last closing tag
                            int offset = results.indexOf('>', results.indexOf('>')+1);
                            int end=results.lastIndexOf('<');
                            // For <?xml version="1.0"
                            // encoding="UTF-8"?><BOOKMARKEDDATA>X</BOOKMARKEDDATA>, as request
                            // stores it, the first '>' closes the declaration and the second
                            // closes BOOKMARKEDDATA, so only X is kept.
                            results=results.substring(offset+1,end);
                            allContents.append(results);
                        }
                        
                    }
		        }
		    }
    	}
  	  catch(Exception ene)
  	    {
  	        ene.printStackTrace();
  	    }
  	allContents.append("</SCRIPTS>");
	byte scripts[]=null;
	try {
		// Encodes as UTF-8; if that charset were unavailable, the platform default is used
		// instead.
		scripts = allContents.toString().getBytes("utf-8");
	} catch (UnsupportedEncodingException e) {
	    System.err.println("ENOVWebPublish : utf-8 is not supported");
		scripts = allContents.toString().getBytes();
	}	
	return  scripts;
	}




	/**
	 * Returns the value attributes of the UID elements in document order. Returns null when the
	 * bytes do not parse or an exception is thrown.
	 */
	private String[] retreiveMetadata(byte[] uidList) {
		Document doc;
		Element element;
		String[] uids=null;
		try {
	    	doc = parse(new String(uidList,"utf-8"));
			if(null != doc)
	        {
	            NodeList list  = doc.getElementsByTagName("UID");
	            int nbElements = list.getLength();
	            uids=new String[nbElements];
	            for(int j = 0; j < nbElements; j++) {
	                Node node0 = list.item(j);
	                if(node0.getNodeType() == Node.ELEMENT_NODE) {
	                    element = (Element)node0;
	                    uids[j]=element.getAttribute("value");
	                }
	                
	            }
	            return uids;
	        }
		} catch (Exception ene) {
			ene.printStackTrace();
		}
		return uids;
	}
    

    /**
     * Uploads the file and, only if that succeeds, records its URL: the servlet URI, then
     * FFDocAccess with the %2F-encoded UID/Workspace/default/ prefix, then the id from
     * uploadFileInVault and the file name. For id abc%3FNickname%3D and WebViewer.js this ends in
     * default%2Fabc%3FNickname%3DWebViewer.js. On failure no entry is added, so references to the
     * file stay unchanged.
     */
    public void putInVaultTable(byte content[], String fileName, CATSession session, Hashtable vaultTable)
    {
        String uriint = CATServletManager.getURI(session, "");
        String did = uploadFileInVault(fileName,content);
        if (did!=null) vaultTable.put(fileName, uriint + "FFDocAccess?DOCID=UID%2FWorkspace%2Fdefault%2F" + did + fileName);
    }

   

    /**
     * Replaces the text of each ENOVIAWebVersion and ENOVIAWebViewerToolbars element with the
     * vault URL of ENOVIAWebViewerVersion.txt or ENOVIAWebToolbars.xml. Where the table has no
     * entry, the current text is written back. Input and output use the platform default charset.
     */
    public byte[] chgENOVWebProperties(Hashtable vaultTable, byte content[])
    {
        Document doc = parse(new String(content));
        int nbElements;
        if(null != doc)
        {
            NodeList list = doc.getElementsByTagName("ENOVIAWebVersion");
            nbElements = list.getLength();
            for(int i = 0; i < nbElements; i++)
                list.item(i).getFirstChild().setNodeValue((String)vaultTable.getOrDefault("ENOVIAWebViewerVersion.txt", list.item(i).getFirstChild().getNodeValue()));

            list = doc.getElementsByTagName("ENOVIAWebViewerToolbars");
            nbElements = list.getLength();
            for(int i = 0; i < nbElements; i++)
               list.item(i).getFirstChild().setNodeValue((String)vaultTable.getOrDefault("ENOVIAWebToolbars.xml", list.item(i).getFirstChild().getNodeValue()));
        }
        return toString(doc).getBytes();
    }

    /**
     * Replaces the first and the last ENOVIAWebViewer.jar (the same one when it appears once) and
     * the first ./ENOVIAWebProperties.xml with their vault URLs. For "a ENOVIAWebViewer.jar b
     * ENOVIAWebViewer.jar c" with URL U this gives "a U b U c". Occurrences in between are left
     * alone. Both names must be in the script, because substring is called with the result of
     * indexOf.
     */
    public byte[] chgJavaScript(Hashtable vaultTable, byte content[])
    {
        String script = new String(content);
        String jarName = "ENOVIAWebViewer.jar";        
        String beforeFirstJar = script.substring(0, script.indexOf(jarName));
        System.out.println(beforeFirstJar);
        String afterFirstJar = script.substring(script.indexOf(jarName)+jarName.length(), script.length());
        System.out.println(afterFirstJar);
        String firstJarChanged = beforeFirstJar + vaultTable.getOrDefault(jarName, jarName) + afterFirstJar;
        System.out.println(firstJarChanged);
        // The last occurrence is searched in the already changed text, so when there is a single
        // occurrence the first replacement has moved it away and the next one found is handled.
        String beforeLastJar = firstJarChanged.substring(0, firstJarChanged.lastIndexOf(jarName));
        String afterLastJar = firstJarChanged.substring(firstJarChanged.lastIndexOf(jarName)+jarName.length(), firstJarChanged.length());
        String jarsChanged = beforeLastJar + vaultTable.getOrDefault(jarName, jarName) + afterLastJar;
        String webPropertiesFileName = "./ENOVIAWebProperties.xml";
        String beforeProperties = jarsChanged.substring(0, jarsChanged.indexOf(webPropertiesFileName));
        System.out.println(beforeProperties);
        String afterProperties = jarsChanged.substring(jarsChanged.indexOf(webPropertiesFileName)+webPropertiesFileName.length(), jarsChanged.length());
        System.out.println(afterProperties);
        String changedScript = beforeProperties + vaultTable.getOrDefault("ENOVIAWebProperties.xml", webPropertiesFileName) + afterProperties;
        System.out.println(changedScript);
        return changedScript.getBytes();
        
        
    }

    
    
    
    
    
    /**
     * Points the xml-stylesheet processing instruction at the vault copy of its stylesheet, then
     * rewrites the Path children of Image and Viewer elements. It serialises the document and
     * inserts <?xml-stylesheet publishHRef?> just before the first "<Publish", which the
     * serialised text must contain.
     */
    public byte[] ChangePublishSrc(Hashtable vaultTable, byte content[])
    {
        String publishHRef=null;
        Document doc = parse(new String(content));
        if(null != doc)
        {
            Node n= doc.getFirstChild();
            if(n.getNodeType()==Node.PROCESSING_INSTRUCTION_NODE) {
                ProcessingInstruction node;
        		if(n instanceof ProcessingInstruction){
               		node = (ProcessingInstruction)n; 
               			// Get stylesheet's name
               			String topic = node.getData();
                        String hrefStart= "href=\"";
                        String quote= "\"";
                        String backslash= "\\";
                        // With data type="text/xsl" href="C:\x\style.xsl", beforeHref ends with
                        // href=" and href is C:\x\style.xsl, up to the last quote. The table key
                        // is style.xsl, the text after the last backslash.
                        String beforeHref = topic.substring(0, topic.lastIndexOf(hrefStart)+hrefStart.length());
                        String href = topic.substring(topic.lastIndexOf(hrefStart)+hrefStart.length(), topic.lastIndexOf(quote));
                        String stylesheetName = href.substring(href.lastIndexOf(backslash)+1, href.length());
			            // The new data is the original prefix, the vault URL or the original href,
			            // and a closing quote; any text after the href is dropped.
			            publishHRef = beforeHref + vaultTable.getOrDefault(stylesheetName, href) + quote;
                  		node.setData(publishHRef);
                	}
			} //if PIxml-stylesheet
            
            //Here the pathes to viewers and images must be replaced
            NodeList list = doc.getElementsByTagName("Image");
            chgRepresentationPath(list,vaultTable);

            list = doc.getElementsByTagName("Viewer");
            chgRepresentationPath(list,vaultTable);

            
        } 
      
        String xml =toString(doc);

        String head = xml.substring(0, xml.indexOf("<Publish"));
        String tail = xml.substring( xml.indexOf("<Publish"), xml.length());

        String newHead = head + "<?xml-stylesheet " + publishHRef + "?>";
        return (newHead + tail).getBytes();
        
    }    
    
    
    
    
    
    /**
     * For each node in the list, finds child elements whose name attribute is "Path" and takes the
     * text after the last '/' as the file name, e.g. images/part.jpg gives part.jpg. With no '/',
     * lastIndexOf returns -1 and the whole text is the key. The text is replaced by the vault URL
     * when the table has one.
     */
    public void chgRepresentationPath(NodeList nList, Hashtable vaultTable) {
        Node node;
        NodeList gchildren;
        for(int i = 0; i < nList.getLength() ; i++)
        {
        	gchildren=nList.item(i).getChildNodes();
        	for(int j = 0; j < gchildren.getLength() ; j++)
        	{
        		node=gchildren.item(j);
        		if(node.getNodeType() == Node.ELEMENT_NODE) {
        			Element element = (Element)node;
                    if("Path".equals(element.getAttribute("name"))) {
                       	String separator="/";
                       	Node nNode=element.getFirstChild();
                       	String temp=nNode.getNodeValue();
                       	System.out.println("Path=" + temp);
                       	temp=temp.substring(temp.lastIndexOf(separator)+1, temp.length());
                       	System.out.println("Name=" + temp);
                      	nNode.setNodeValue((String)vaultTable.getOrDefault(temp, nNode.getNodeValue()));
   
                    }
    			}
    		}
        }
    } 
    
    
    
    
    /**
     * Zips the content, logs in to the workspace service, builds a one-instance Document replica
     * and passes it to createObjects. It returns the trailing part of the created UID followed by
     * an encoded ?Nickname=, or null when login or creation fails.
     */
    public String uploadFileInVault(String fileName, byte[] fileContent) {

    	String name=CATSession.getCurrentSession().getUserID();
    	
    	ByteArrayOutputStream zipped = ZipIt(fileContent);
    	
    	String type="";
        // lastIndexOf must be above 0, so "WebViewer.js" gives type js, while a name with no dot
        // or only a leading dot gives an empty type.
        if(fileName != null && fileName.lastIndexOf(".") > 0)
        	type=fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        
        PortalUID uid = PortalUID.getPortalUID("Workspace","default",
        		"Document#Document_ID#" + DOCID,
        		type);

        // The current user ID is passed as both the user name and the password of the login.
        UserNamePassword userNamePassword = new UserNamePassword(name, name);
        SessionToken session=null;
        com.lanvebex.pprgenericws.pprreplica.Replica loginReplica = new com.lanvebex.pprgenericws.pprreplica.Replica("Login");
        try
        {
        	  System.out.println("Getting a session");
        	  iws = (IPPRGenericServices)CATServiceManager.getInstance().findService("WorkspaceServicesImpl");
        	  SessionTokenHolder sessionholder = new SessionTokenHolder();
        	  iws.sessionLogin(userNamePassword, loginReplica, sessionholder);
          	  session = sessionholder.getValue();
        }
        catch(CATServiceException cwse)
        {
        	  System.out.println(cwse.getMessage());
        	  return null;
        }	 
        	
        	// Build a Document replica holding the zipped file
        	com.lanvebex.pprgenericws.pprreplica.Replica docReplica = new com.lanvebex.pprgenericws.pprreplica.Replica("Document");
        	ClassDef classdef;
        	classdef = new ClassDef("Document");
        	AttributeDefList attDefList = classdef.getAttributes();
        	// createObjects reads these attribute names back from the instance; DBLOB is the only
        	// binary attribute and holds the zip bytes.
        	attDefList.add(new AttributeDef("DNAME",AttributeType.String));
        	attDefList.add(new AttributeDef("DOWNER",AttributeType.String));
        	attDefList.add(new AttributeDef("DMIMETYPE",AttributeType.String));
        	attDefList.add(new AttributeDef("WID",AttributeType.String));
        	attDefList.add(new AttributeDef("DBLOB",AttributeType.Binary));
        	attDefList.add(new AttributeDef("DCHECK",AttributeType.String));
        	attDefList.add(new AttributeDef("FOLDERTYPE",AttributeType.String));
        	Model model ;
        	Instance instance;
        	model = new Model(classdef);
        	docReplica.getModels().add(model);
        	instance = model.createInstance();
        	instance.setValue("DNAME",fileName);
        	instance.setValue("DOWNER",name);
        	instance.setValue("DMIMETYPE",type);
        	instance.setValue("WID",WSID);
        	instance.setValue("DCHECK"," ");
        	instance.setValue("DBLOB", zipped.toByteArray());
        	// A non-null FOLDERTYPE makes createObjects register the document with
        	// CreateDocDefaultUserFolder rather than CreateDoc.
        	instance.setValue("FOLDERTYPE", "mynetwork");
        	
            IdentifierArrayHolder docIdHolder = new IdentifierArrayHolder();
            String did = null;
            try
            {
              did=createObjects(session, docReplica, docIdHolder);
            	System.out.println("did=" + did);
            	// createObjects returns the UID string; only the part after the last '/' is kept,
            	// followed by the encoded ?Nickname= that putInVaultTable then follows with the
            	// file name.
            	did=did.substring(did.lastIndexOf("/")+1);
            	did=did.concat("%3FNickname%3D");
            	return did;
            }
            catch(Exception pprws)
            {
                System.out.println(pprws.getMessage());
            }

        return null;
    }    
    
    
    
    /**
     * Parses the string into a DOM Document with XMLReader; any exception is logged and gives
     * null, which every caller in this class checks or passes on.
     */
    public Document parse(String s)
    {
        Document doc = null;
        try {
            XMLReader reader = new XMLReader();
            reader.parse( new InputSource(new StringReader(s)));
            doc= reader.getDocument();
        } catch (Exception ex) {
            doc=null;
            System.out.println("doc is null");
            System.out.println(ex.getMessage());
        }
        return doc;
       
    }
    
    /**
     * Serialises the document into memory with XMLWriter; ByteArrayOutputStream.toString decodes
     * the bytes with the platform default charset.
     */
    public String toString(Document doc) {
        ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
        XMLWriter aXMLWriter = new XMLWriter(bufferStream);
        aXMLWriter.print(doc);
        return bufferStream.toString();
    }    
    
    
    
    /**
     * Wraps the bytes in a zip archive with a single entry named "temp" whose size is set before
     * writing. Returns null if writing fails, and uploadFileInVault then calls toByteArray on that
     * null.
     */
    public ByteArrayOutputStream ZipIt(byte[] srcbin) {
	      try {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
	        ZipOutputStream zip = new ZipOutputStream ( baos ) ;
	        ZipEntry entry = new ZipEntry("temp");
	        entry.setSize(srcbin.length);
	        zip.putNextEntry(entry);
	        zip.write(srcbin) ;
	        zip.closeEntry() ;
	        zip.close() ;
	        return baos;
	      }
	      catch (Exception e) {
		    System.out.println(e.getMessage());
		    return null;
	      }
    }    

    
    
    
    /**
     * Creates the objects of a replica: for a Document, the blob is written to the vault
     * and the document is registered in the workspace.
     * @param session session token used to open the vault session
     * @param replica replica holding the objects to create
     * @param docIdHolder out: identifier of the created document
     * @return the uid of the created document, "Object send unknow" for another class, or "ok"
     * @throws Exception when one of DNAME, WID, DBLOB and DOWNER is missing, or the vault fails
     */
    public String createObjects(SessionToken session,
            com.lanvebex.pprgenericws.pprreplica.Replica   replica,
            IdentifierArrayHolder docIdHolder) throws Exception {
    
	
    // i is declared outside the try so it survives the loop; the outer catch only rethrows.
    int  i = 0;	
	  try
	   {
	     // Working objects
	     ModelSet modelSet = replica.getModels();
	     ClassDef classDef;
	     Instance instance    ;
	     ENOVMap currentMap  	 ;
	     String sToken;
	
	     for (  i = 0; i < modelSet.getCount(); i++){
	       InstanceSet instanceSet = modelSet.getItem(i).getInstances();
	       for ( int j = 0; j < instanceSet.getCount(); j++){
		    	 int iIdx = 0;
		         instance    = instanceSet.getItem(j);
		         classDef = instance.getClassDef();
		         // Instances without a class definition are skipped.
		         if (classDef==null) continue;
	         AttributeDefList attributeList = classDef.getAttributes();
	         currentMap  = new ENOVMap();
	         for(iIdx = 0;
	             iIdx < attributeList.getCount();
	             iIdx++ ){
                     AttributeDef oAttDef  =   attributeList.getItem(iIdx);
                     String tmpAtt = oAttDef.getAttributeName();
                     // Copies every attribute defined on the class into a map, so later lookups of
                     // names the class does not define return null.
                     currentMap.put( tmpAtt,instance.getValue(tmpAtt) );
	         }
	         if( classDef.getClassName().equals("Document") ){
	                 String name=(String)currentMap.get("DNAME");
	                 String workspaceId=(String)currentMap.get("WID");
	                 String owner=(String)currentMap.get("DOWNER");
	                 String docType=(String)currentMap.get("DMIMETYPE");
	                 String docCheck=(String)currentMap.get("DCHECK");
	                 byte[] src = (byte[])currentMap.get("DBLOB");
	                 // ParamPUID, when defined, is a list of encoded key=value pairs joined by
	                 // '&'; e.g. a=1&b adds parameter a with value 1 and skips b, which has no
	                 // '='.
	                 String otherParams=(String)currentMap.get("ParamPUID");
	                 String folderType=(String)currentMap.get("FOLDERTYPE");
	           
	                 // Create the UID of the instance
	                 String guid = com.lanvebex.enovcollaborativeworkspace.enovcwsutils.GUIDGenerator.generate();
	                 // Each created document gets a new GUID in its UID, with the MIME type
	                 // attribute as the UID type.
	                 PortalUID uid = PortalUID.getPortalUID("Workspace","default", "Document#Document_ID#" + guid,docType);
	
	                 if (otherParams!=null) {
	                     StringTokenizer tokenizer = new StringTokenizer(otherParams,"&");
	                     while (tokenizer.hasMoreTokens()) {
	                 	 	 String tempToken=tokenizer.nextToken();
	                 	 	 int op=tempToken.indexOf("=");
	                 	 	 if (op!=-1) {
	                 	 	 	uid.addParameter(EncodeDecodeString.decode(tempToken.substring(0,op)), EncodeDecodeString.decode(tempToken.substring(op+1)));
	                 	 	 }
	                    }
	                 }
		     
	
	                 sToken=uid.toString();
	                 Identifier identifier= new Identifier();
	                 identifier.setIdentifier(sToken.getBytes());
	                 // The identifier is set before the vault work, so the holder is filled even
	                 // if a later step throws.
	                 docIdHolder.setValue(new Identifier[]{ identifier });
	
	                 // Create the instance
	                 if (name!=null && workspaceId!=null && src!=null && owner!=null) {
	                         // create document in vault
		         	        String vaultName=null;
		         	        com.lanvebex.catjsystem.catjsyenv.CATEnvironment env = CATSession.getCurrentSession().getEnv();
		                     try {
		         	            com.lanvebex.catjsystem.CATSetting settings = new com.lanvebex.catjsystem.CATSetting(env, false);
		         	            // The vault name comes from the WorkspaceDBConfig setting
		         	            // CurrentVaultUsed; if it is null or empty, the default alias from
		         	            // the session factory is used.
		         	            vaultName = settings.getString("WorkspaceDBConfig", "CurrentVaultUsed", "");
		                     } catch (Exception e) {
		    		              e.printStackTrace();
		                     }
		     
		         	        if (vaultName==null || vaultName.equals("")) {
		                     	try {
		                            vaultName=com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory.getDefaultAliasName();  
		                        } catch(Exception ex) {
		                            ex.printStackTrace(System.err);
		                        }
		            
		                 	}
		       
		         	    com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSession ivs = null;
		         	    String sVaultSessionToken=session.getSessionId();
		         	    String sSSOToken=session.getSessionId();
		         	    // The one session id is passed for the vault, single sign-on and session
		         	    // tokens alike.
		         	    String sSessionToken=session.getSessionId();
		         	    int nMultiUserMode=-1;
		         	    boolean bCreateNewSession = true;
		                 try{
		         	        ivs = com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultSessionFactory.getVaultSession(
		         	            sVaultSessionToken, sSSOToken, sSessionToken, nMultiUserMode, bCreateNewSession);
		                 } catch(Exception ex) {
		                     ex.printStackTrace(System.err);
		                }
		     
		                 com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultUserSession uis = null;
		                 try{
		                     uis = ivs.getUserSession(vaultName, session.getSessionId().getBytes());
		                 } catch(Exception ex) {
		                     ex.printStackTrace(System.err);
		                 }
	              		     
		                 com.lanvebex.enovaultclientjava.vdk0vaultclient.ENOVIVaultDocument idoc = null;
		                 String sName = name, sDescription = "Description", 
		                 sType = docType, sOriginalFullName = name,
		                 sOriginalPathKey = "DocOriginalPath", sOriginalHostKey = "DocOriginalHost";
		                 // Each vault step logs its own exception and the next step still runs on
		                 // whatever object it got; only failures of prepare and commit end the
		                 // call.
		                 try{
		                     idoc = uis.createDocument(sName, sDescription, sType, sOriginalFullName,
		                         sOriginalPathKey, sOriginalHostKey);
		                 } catch(Exception ex) {
		                     ex.printStackTrace(System.err);
		                }

		                 try{
		                     idoc.openWrite(0, true);
		                 } catch(Exception ex) {
		                     ex.printStackTrace(System.err);
		                }
	             
	                     try{
	                         idoc.write(src);
	                     } catch(Exception ex) {
	                         ex.printStackTrace(System.err);
	                     }
	                     
	                     try{
	                         idoc.close();
	                     } catch(Exception ex) {
	                         ex.printStackTrace(System.err);
	                     }
		     
		                 try{
		                     idoc.getSize();
		                } catch(Exception ex) {
		                     ex.printStackTrace(System.err);
		                 }
		     
		                 // prepare is called before commit, and either failure is rethrown to the
		                 // caller.
		                 try{
	                     uis.prepare();
		                 } catch(Exception ex) {
		                         ex.printStackTrace(System.err);
		                         throw ex;
		                 }
		     
	                     try{
		                  uis.commit();
	                     } catch(Exception ex) {
	                         ex.printStackTrace(System.err);
	                         throw ex;
	                     }
		     
	                     try{
	                         ivs.endUserSession(uis);
	                     } catch(Exception ex) {
	                         ex.printStackTrace(System.err);
		                }
	                 // After the write, the document URL is read as UTF-8 and registered with the
	                 // workspace. With a null FOLDERTYPE, CreateDoc is used; otherwise
	                 // CreateDocDefaultUserFolder is called with NOCHECK-OUT. uploadFileInVault
	                 // always sets FOLDERTYPE to mynetwork.
	                 String   sUrl="";
	                 try {
	                 	sUrl = new String(idoc.getURL(),"UTF8");
	                 } catch (UnsupportedEncodingException e2) {
					    e2.printStackTrace();
	                 }
		     
		                 // in case of another kind of folderType
		                 if (folderType==null) {
		                         //user document
		                         PPRAccessFactory.getAccess().CreateDoc(sToken,name,sUrl,workspaceId,owner,docCheck,docType);
		                 } else {
		                         //create it in the document type folder
		                         PPRAccessFactory.getAccess().CreateDocDefaultUserFolder(sToken,name,sUrl,folderType,null,"NOCHECK-OUT",docType);
		                 }
		                 // Returns after the first Document instance, so other instances in the
		                 // replica are not created.
		                 return sToken;
	              	  
	              } else {
		               // Error 1110 lists the four required values when any of them is null.
		               throw new CATServiceException(1110,
		                  "all these values must be valued: DNAME="+name+",WID="+workspaceId+",DBLOB="+src+" DOWNER="+owner);
	     		}
	      } else {
	     		// The first instance of any class other than Document ends the call with this
	     		// text.
	     		return "Object send unknow";
	      }
	  }
	}

		} catch (Exception  clex) {
			// Rethrows unchanged, so callers see the original exception type.
			throw clex;
		}

	    // Reached only when no instance with a class definition was found.
	    return "ok" ;
	} // end createObjects


    
    
    
    
    
}
