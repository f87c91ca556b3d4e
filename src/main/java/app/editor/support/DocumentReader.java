/*
 * Reads an HTML file, which may be gzip-compressed, detects its character encoding, edits its head
 * and returns the serialized document as bytes. A byte order mark decides the charset when
 * present; otherwise the first 5119 bytes are parsed in the default charset so meta tags or an XML
 * declaration can name one. The stream is then rewound and parsed in full unless that header parse
 * already covered the whole input in the default charset. The instance flags and base elements set
 * before readDocument decide the head edits.
 */
package app.editor.support;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import builder.TreeBuilderBase;
import org.jsoup.helper.Validate;
import org.jsoup.select.NodeTraversor;

public final class DocumentReader {
    public markup.MarkupElement defaultBaseUri;

    /**
     * desktopMode strips viewport meta tags from head, legacyMode skips appending a base element,
     * and consoleVisible picks overrideBaseUri over defaultBaseUri.
     */
    public boolean desktopMode, legacyMode, consoleVisible = false;

    public markup.MarkupElement overrideBaseUri;

    /**
     * The unchecked cast to T lets any Throwable, checked or not, escape unwrapped, and the
     * RuntimeException return type lets callers write throw rethrow(...) so the compiler treats
     * that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every failure, including checked ones, propagates unchanged through rethrow.
     */
    public final byte[] readDocument(File file) throws IOException {
        try {
            String absolutePath = file.getAbsolutePath();

            Pattern pattern = encoding.CharsetSniffer.charsetPattern;
            parsing.MarkupParser parser = new parsing.MarkupParser(new builder.HtmlBuilder());

            InputStream inputStream = new FileInputStream(file);
            String name = textutil.CaseUtil.lowerCase(file.getName());

            // Only .gz and .z names are probed: two bytes are read from a probe stream that is
            // then closed, and a fresh stream is opened so reading starts at byte 0. A .gz name
            // without the magic bytes is read as plain bytes.
            if (name.endsWith(".gz") || name.endsWith(".z")) {
                boolean gzipped;
                try {
                    // gzip magic bytes 0x1f 0x8b
                    if (inputStream.read() == 31 && inputStream.read() == 139) {
                        gzipped = true;
                    } else {
                        gzipped = false;
                    }
                } finally {
                    inputStream.close();
                }
                if (gzipped) {
                    inputStream = new GZIPInputStream(new FileInputStream(file));
                } else {
                    inputStream = new FileInputStream(file);
                }
            }

            int defaultSize = streams.CappedInputStream.defaultSize;
            streams.CappedInputStream cappedStream;
            if (inputStream instanceof streams.CappedInputStream) {
                cappedStream = (streams.CappedInputStream) inputStream;
            } else {
                cappedStream = new streams.CappedInputStream(inputStream, 0);
            }

            ByteBuffer byteBuffer;
            boolean fullyRead;
            bom.ByteOrderMark byteOrderMark;
            String charsetName;

            try {
                // Marking before the header read lets reset return to the first byte, so the full
                // parse later sees the whole input.
                cappedStream.mark(32768);

                byte[] b = new byte[5119];
                ByteArrayOutputStream headerStream = new ByteArrayOutputStream(5119);

                // Collects at most 5119 header bytes, stopping early at end of stream; each read
                // asks for no more than remains, e.g. reads of 4096 then 1023 fill it exactly and
                // end the loop.
                int remaining = 5119;
                while (true) {
                    int read = cappedStream.read(b, 0, Math.min(remaining, 5119));
                    if (read == -1) {
                        break;
                    }
                    if (read >= remaining) {
                        headerStream.write(b, 0, remaining);
                        break;
                    }
                    remaining -= read;
                    headerStream.write(b, 0, read);
                }

                byteBuffer = ByteBuffer.wrap(headerStream.toByteArray());
                // One extra byte is probed: fullyRead is true only when the input ended within the
                // header, so a parse of the header alone already covers the whole document.
                fullyRead = cappedStream.read() == -1;
                cappedStream.reset();
                byteOrderMark = encoding.CharsetSniffer.detectBom(byteBuffer);

                // A byte order mark names the charset outright, which skips all meta sniffing.
                if (byteOrderMark != null) {
                    charsetName = byteOrderMark.charsetName;
                } else {
                    charsetName = null;
                }
            } catch (Throwable throwable) {
                cappedStream.close();
                throw throwable;
            }

            String defaultCharsetName = encoding.CharsetSniffer.defaultCharsetName;
            Charset defaultCharset = encoding.CharsetSniffer.defaultCharset;
            Object treeBuilder = parser.treeBuilder;
            markup.MarkupDocument document;

            try {
                // With no BOM, the header bytes alone are decoded in the default charset and
                // parsed, to look for an encoding declaration.
                if (charsetName == null) {
                    try {
                        CharBuffer charBuffer = defaultCharset.decode(byteBuffer);
                        if (charBuffer.hasArray()) {
                            CharArrayReader charArrayReader = new CharArrayReader(charBuffer.array(), charBuffer.arrayOffset(), charBuffer.limit());
                            document = ((TreeBuilderBase) treeBuilder).parse(charArrayReader, absolutePath, parser);
                        } else {
                            String decoded = charBuffer.toString();
                            document = ((TreeBuilderBase) treeBuilder).parse(new StringReader(decoded), absolutePath, parser);
                        }
                    } catch (errors.WrappedIOException wrapped) {
                        IOException iox = (IOException) wrapped.getCause();
                        throw iox;
                    }

                    Validate.notEmpty("meta[http-equiv=content-type], meta[charset]");
                    select.NodeEvaluator evaluator = select.SelectorParser.parse("meta[http-equiv=content-type], meta[charset]");
                    Validate.notNull(evaluator);
                    IndexFileList indexFileList = new IndexFileList(1, 0);
                    select.CollectingVisitor visitor = new select.CollectingVisitor(evaluator, document, indexFileList);

                    NodeTraversor.traverse(visitor, document.node);
                    String metaCharset = null;

                    // The first meta element yielding a charset wins. For http-equiv elements the
                    // content value is matched with charsetPattern, cleaned of charset= and
                    // validated; an element without a match resets metaCharset to null before its
                    // charset attribute is tried.
                    for (Object o : indexFileList)
                    {
                        markup.MarkupElement element = (markup.MarkupElement) o;
                        if (element.hasAttr("http-equiv"))
                        {
                            String content = element.attr("content");
                            if (content != null)
                            {
                                Matcher matcher = encoding.CharsetSniffer.charsetPattern.matcher(content);
                                if (matcher.find())
                                {
                                    String group = matcher.group(1);
                                    String cleaned = group.trim().replace("charset=", "");
                                    metaCharset = encoding.CharsetSniffer.validateCharset(cleaned);
                                } else metaCharset = null;
                            } else metaCharset = null;
                        }

                        // A charset attribute is taken raw here; validation happens once after the
                        // loop.
                        if (metaCharset == null && element.hasAttr("charset"))
                            metaCharset = element.attr("charset");

                        if (metaCharset != null) break;
                    }

                    // fall back to an XML declaration, which may also be parsed as a comment
                    if (metaCharset == null && document.childCount() > 0) {
                        markup.MarkupNode childNode = document.childAt(0);
                        markup.LeafNode declaration = null;

                        if (childNode instanceof markup.XmlDeclarationNode)
                            declaration = (markup.XmlDeclarationNode) childNode;
                        else if (childNode instanceof markup.CommentNode) {
                            markup.CommentNode comment = (markup.CommentNode) childNode;
                            String data = comment.value();
                            // Comment text counts only when longer than one character and starting
                            // with ! or ?, in which case it is reread as a declaration.
                            boolean looksLikeDeclaration = data.length() > 1 && (data.startsWith("!") || data.startsWith("?"));
                            if (looksLikeDeclaration)
                                declaration = comment.asXmlDeclaration();
                        }

                        // The declaration's name must be xml, ignoring case, for its encoding
                        // attribute to be used.
                        if (declaration != null && declaration.value().equalsIgnoreCase("xml"))
                            metaCharset = declaration.attr("encoding");
                    }

                    String validated = encoding.CharsetSniffer.validateCharset(metaCharset);
                    // No usable charset, or only the default: the header parse is kept if it
                    // covered the whole input, else dropped to force a full reparse. A different
                    // charset always forces a reparse, with quotes stripped, e.g. 'UTF-16' becomes
                    // UTF-16.
                    if (validated == null || validated.equalsIgnoreCase(defaultCharsetName)) {
                        if (!fullyRead) {
                            document = null;
                        }
                    } else {
                        charsetName = validated.trim().replaceAll("[\"']", "");
                        document = null;
                    }
                } else {
                    // Always passes, because this branch runs only when the BOM set charsetName; a
                    // BOM always leads to the full parse.
                    Validate.notNull(charsetName, "Must set charset arg to character set of file to parse. Set to null to attempt to detect from HTML");
                    document = null;
                }

                // Full parse of the rewound stream in the chosen charset, or in the default when
                // none was found.
                if (document == null) {
                    if (charsetName == null) {
                        charsetName = defaultCharsetName;
                    }
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(cappedStream, Charset.forName(charsetName)), 32768);
                    try {
                        // A BOM decodes to a single leading character; when the mark asks for
                        // skipping, that character is read past before parsing, and a failed skip
                        // throws through Validate.
                        if (byteOrderMark != null && byteOrderMark.skipMark) {
                            boolean skipped = bufferedReader.skip(1L) == 1L;
                            Validate.isTrue(skipped);
                        }
                        try {
                            document = ((TreeBuilderBase) treeBuilder).parse(bufferedReader, absolutePath, parser);
                        } catch (errors.WrappedIOException wrapped) {
                            IOException iox = (IOException) wrapped.getCause();
                            throw iox;
                        }

                        Charset outputCharset;
                        if (charsetName.equals(defaultCharsetName)) {
                            outputCharset = defaultCharset;
                        } else {
                            outputCharset = Charset.forName(charsetName);
                        }

                        document.outputSettings.charset = outputCharset;

                        // Decode-only charsets cannot encode, so output falls back to the default
                        // charset.
                        if (!outputCharset.canEncode()) {
                            outputCharset = defaultCharset;
                            document.setCharset(outputCharset);
                        }
                    } finally {
                        bufferedReader.close();
                    }
                }
            } catch (Throwable throwable) {
                cappedStream.close();
                throw throwable;
            }
            cappedStream.close();

            markup.MarkupElement bodyElement = document.head();

            if (this.desktopMode) {
                // Collects what the name/viewport evaluator matches under head, then removes only
                // those that are meta tags.
                select.AttributeValueEvaluator viewportEvaluator = new select.AttributeValueEvaluator(0, "name", "viewport");
                IndexFileList viewportMatches = new IndexFileList(1, 0);
                select.CollectingVisitor viewportVisitor = new select.CollectingVisitor(viewportEvaluator, bodyElement, viewportMatches);
                NodeTraversor.traverse(viewportVisitor, bodyElement.node);

                for (markup.MarkupElement childElement : (Iterable<markup.MarkupElement>) viewportMatches)
                    if (Objects.equals(childElement.tag.name, "meta"))
                        childElement.remove();
            }

            if (!this.legacyMode) {
                // One of the two prepared elements is appended to head.
                markup.MarkupElement baseUri = this.consoleVisible ? this.overrideBaseUri : this.defaultBaseUri;
                bodyElement.appendElement(baseUri);
            }

            return document.outerHtml().getBytes(document.outputSettings.charset);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }
}
