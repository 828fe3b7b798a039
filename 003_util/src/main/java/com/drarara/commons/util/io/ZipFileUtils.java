package com.drarara.commons.util.io;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.drarara.commons.util.annotations.ParametersAndReturnValuesAreNonnullByDefault;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utils to manipulate ZIP files.
 */
@ParametersAndReturnValuesAreNonnullByDefault
public final class ZipFileUtils {

	/**
	 * Unchecked failure for unzip problems, including archives rejected by the THRESHOLD_* limits.
	 */
	public static class UnzipFailedException extends RuntimeException {
		public UnzipFailedException(String message) {
			super(message);
		}
		public UnzipFailedException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(ZipFileUtils.class);

	/**
	 * All three limits are read once at class load; a non-numeric property makes class
	 * initialization fail. THRESHOLD_SIZE counts decompressed bytes summed over all entries.
	 */
	public static final long THRESHOLD_RATIO = Long.parseLong(System.getProperty("xdm.zip.thresholdRatio", "20"));
	public static final int THRESHOLD_SIZE = Integer.parseInt(System.getProperty("xdm.zip.thresholdSize", "1000000000"));
	public static final int THRESHOLD_ENTRIES = Integer.parseInt(System.getProperty("xdm.zip.thresholdEntries", "10000"));

	private ZipFileUtils() {
		// Hide default constructor as this is a pure utility class
	}

	/**
	 * Opens a ZIP file with one of the given charset, trying the charsets in order
	 * until the file is opened. If the content is secured:
	 * <ul>
	 * <li>the decompressed ratio is checked, a UnzipFailedException is sent if the
	 * ratio is bigger than {@link#THRESHOLD_RATIO} || THRESHOLD_RATIO=20 per default
	 * <li>the decompressed size is checked, a UnzipFailedException is sent if the
	 * archive size is bigger than {@link#THRESHOLD_SIZE} || THRESHOLD_SIZE =
	 * 1000000000 per default
	 * <li>the entries number is checked, a UnzipFailedException is sent if the
	 * entries number is bigger than {@link#THRESHOLD_ENTRIES} ||
	 * THRESHOLD_ENTRIES=10000 per default
	 * </ul>
	 * You can change the values of {@link#THRESHOLD_RATIO}
	 * {@link#THRESHOLD_SIZE} {@link#THRESHOLD_ENTRIES} with the JAVA system variable :<br>
	 * -Dxdm.zip.thresholdRatio=
	 * <br>
	 * -Dxdm.zip.thresholdSize=
	 * <br>
	 * -Dxdm.zip.thresholdEntries=
	 * 
	 */
	public static ZipFile open(File file , Charset...charsets) throws IOException {
		// Only the first exception is kept, and it is rethrown once every charset has failed.
		Exception firstExceptionMet = null;
		ZipFile zipFile = null;
		for (Charset charset : charsets) {
			try {
				// A ZipException (an entry name the charset cannot decode) or a RuntimeException,
				// including UnzipFailedException from the limit checks, moves on to the next
				// charset, which rescans the whole archive.
				zipFile = new ZipFile(file, charset);
				checkZipFileCompliance(zipFile);

				logger.debug("Zip file {} opened using charset {}", file.getName(), charset);
				return zipFile;
			} catch (RuntimeException | IOException e) {
				logger.debug("Unable to open file {} with charset {}", file.getName(), charset , e);
				if (firstExceptionMet == null) {
					firstExceptionMet = e;
				}
				if(zipFile != null) {
					// Closes the rejected ZipFile before the next charset is tried.
					zipFile.close();
				}
			}
		}
		// With no charsets given, firstExceptionMet stays null and this throws
		// NullPointerException.
		if (Preconditions.checkNotNull(firstExceptionMet) instanceof IOException) {
			throw (IOException) firstExceptionMet;
		}
		throw (RuntimeException) firstExceptionMet;
	}

	/**
	 * Unzips a zipped content in a temporary directory and returns the result of <code>unzippedContentReader</code> applied on that directory.
	 * If the operation failed, throws a {@link UnzipFailedException}.
	 *
	 * @param <T> Type the Reader must return
	 * @param zippedContent Zipped content to aaccess via the given function
	 * @param unzippedContentReader Function that must read the content of the unzipped File
	 * @return result of unzippedContentReader.apply()
	 * @throws UnzipFailedException
	 *             if an error was detected during unzipping the archive
	 */
	public static <T> T readFromUnzippedContent(
			@Nonnull ByteSource zippedContent,
			@Nonnull Function<File, T> unzippedContentReader) throws UnzipFailedException {
		Path tmpDirectory;
		try {
			// Each call gets its own directory, so concurrent calls do not share files.
			tmpDirectory = Files.createTempDirectory("temporaryUnzip");
		} catch (IOException e) {
			throw new UnzipFailedException("Unable to create tmp directory", e);
		}
		try {
			try {
				unzipContent(zippedContent, tmpDirectory);
			} catch (IOException e) {
				throw new UnzipFailedException("Unable to unzip content", e);
			}

			// The reader must finish with the files before returning, because the directory is
			// deleted right after.
			return unzippedContentReader.apply(tmpDirectory.toFile());
		} finally {
			try {
				// Runs on success and on failure. A deletion failure throws from finally and
				// replaces any exception from the unzip or the reader.
				FileUtils.deleteDirectory(tmpDirectory.toFile());
			} catch (IOException e) {
				throw new UnzipFailedException("Unable to delete tmp directory", e);
			}
		}
	}

	/**
	 * Unzips the content of a ByteSource (assumed to be a zip) in a given target
	 * path. If the content is secured:
	 * <ul>
	 * <li>the decompressed ratio is checked, a UnzipFailedException is sent if the
	 * ratio is bigger than {@link#THRESHOLD_RATIO} || THRESHOLD_RATIO=20 per
	 * default
	 * <li>the decompressed size is checked, a UnzipFailedException is sent if the
	 * archive size is bigger than {@link#THRESHOLD_SIZE} || THRESHOLD_SIZE =
	 * 1000000000 per default
	 * <li>the entries number is checked, a UnzipFailedException is sent if the
	 * entries number is bigger than {@link#THRESHOLD_ENTRIES} ||
	 * THRESHOLD_ENTRIES=10000 per default
	 * </ul>
	 * You can change the values of {@link#THRESHOLD_RATIO}
	 * {@link#THRESHOLD_SIZE} {@link#THRESHOLD_ENTRIES} with the JAVA system
	 * variable :<br> -Dxdm.zip.thresholdRatio= <br> -Dxdm.zip.thresholdSize=
	 * <br> -Dxdm.zip.thresholdEntries=
	 * 
	 * @param zippedContent
	 * @param unzipTargetFolder
	 * @throws IOException
	 */
	public static void unzipContent(ByteSource zippedContent, Path unzipTargetFolder) throws IOException {
		// openBufferedStream opens a new stream from the ByteSource, which this try closes.
		try (ZipInputStream zipInputStream = new ZipInputStream(zippedContent.openBufferedStream())) {
			unzipIfSecured(zipInputStream, unzipTargetFolder);
		}
	}

	/**
	 * Checks each entry against the THRESHOLD_* limits while reading it, then
	 * writes it into the target folder.
	 * @param zipInputStream
	 * @param unzipTargetFolder
	 * @throws IOException
	 */
	private static void unzipIfSecured(ZipInputStream zipInputStream, Path unzipTargetFolder) throws IOException {
		// The totals span all entries, so the size limit applies to their sum, not to each entry.
		long totalSizeArchive = 0;
		int totalEntryArchive = 0;
		ZipEntry zipEntry;
		while ((zipEntry = zipInputStream.getNextEntry()) != null) {
			// The whole entry is held in memory and written only after its checks pass, so a
			// rejected entry leaves no file. Entries already written stay in the target folder.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int nBytes = -1;
			int bufferSize = 512;
			byte[] data = new byte[bufferSize];
			long totalSizeEntry = 0;
			while ((nBytes = zipInputStream.read(data, 0, bufferSize)) != -1) {
				totalSizeEntry += nBytes;
				totalSizeArchive += nBytes;
				// Checked after every 512-byte read, so an oversized entry is stopped before it is
				// fully inflated.
				checkSizeThresholds(zipEntry, totalSizeEntry, totalSizeArchive);
				byteArrayOutputStream.write(data, 0, nBytes);
			}
			byteArrayOutputStream.flush();
			// the compressed size of a streamed entry is only known once the entry has been read
			checkSizeThresholds(zipEntry, totalSizeEntry, totalSizeArchive);
			// The count rises after the entry is read. With the default of 10000, the 10001st
			// entry is rejected after being read but before it is written.
			totalEntryArchive++;
			if (totalEntryArchive > THRESHOLD_ENTRIES) {
				// too many entries in this archive, can lead to inodes exhaustion of the system
				throw new UnzipFailedException("Too many entries in this archive, can lead to inodes exhaustion of the system");
			}
			// all good, can do the copy
			unzip(byteArrayOutputStream, unzipTargetFolder, zipEntry);
			zipInputStream.closeEntry();
		}
	}

	/**
	 * Checks whether the inputStream content is secured. If yes, nothing happen and
	 * a copy of the inputStream is sent back. If no (when the content is not secured),
	 * a UnzipFailedException is sent.<br>
	 * All the files are checked to match the "Zip bomb attack" criterias:
	 * <ul>
	 * <li>the decompressed ratio is checked, a UnzipFailedException is sent if the
	 * ratio is bigger than {@link#THRESHOLD_RATIO} || THRESHOLD_RATIO=20 per
	 * default
	 * <li>the decompressed size is checked, a UnzipFailedException is sent if the
	 * archive size is bigger than {@link#THRESHOLD_SIZE} || THRESHOLD_SIZE =
	 * 1000000000 per default
	 * <li>the entries number is checked, a UnzipFailedException is sent if the
	 * entries number is bigger than {@link#THRESHOLD_ENTRIES} ||
	 * THRESHOLD_ENTRIES=10000 per default
	 * </ul>
	 * You can change the values of {@link#THRESHOLD_RATIO}
	 * {@link#THRESHOLD_SIZE} {@link#THRESHOLD_ENTRIES} with the JAVA system
	 * variable :<br> -Dxdm.zip.thresholdRatio= <br> -Dxdm.zip.thresholdSize=
	 * <br> -Dxdm.zip.thresholdEntries=
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */

	public static InputStream isSecured(InputStream inputStream) throws IOException {

		// The input is read fully into memory and scanned. The caller's stream is left consumed
		// but not closed, and the returned stream replays the same bytes.
		long totalSizeArchive = 0;
		int totalEntryArchive = 0;

		ByteArrayOutputStream byteArrayOutputStreamInputStream = new ByteArrayOutputStream();
		// An IOException here escapes as IOException; only failures while scanning become
		// IllegalStateException.
		IOUtils.copy(inputStream, byteArrayOutputStreamInputStream);

		try (ZipInputStream zipInputStream = new ZipInputStream(
				new ByteArrayInputStream(byteArrayOutputStreamInputStream.toByteArray()))) {
			ZipEntry zipEntry;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {

				int nBytes = -1;
				int bufferSize = 512;
				byte[] data = new byte[bufferSize];
				long totalSizeEntry = 0;
				while ((nBytes = zipInputStream.read(data, 0, bufferSize)) != -1) {
					totalSizeEntry += nBytes;
					totalSizeArchive += nBytes;
					checkSizeThresholds(zipEntry, totalSizeEntry, totalSizeArchive);
				}
				// the compressed size of a streamed entry is only known once the entry has been read
				checkSizeThresholds(zipEntry, totalSizeEntry, totalSizeArchive);
				totalEntryArchive++;
				if (totalEntryArchive > THRESHOLD_ENTRIES) {
					// too many entries in this archive, can lead to inodes exhaustion of the system
					throw new UnzipFailedException("Too many entries in this archive, can lead to inodes exhaustion of the system");
				}
				zipInputStream.closeEntry();
			}

			inputStream = new ByteArrayInputStream(byteArrayOutputStreamInputStream.toByteArray());
		} catch (IOException exx) {
			throw new IllegalStateException("Unable to read zip", exx);
		}
		return inputStream;
	}

	/**
	 * compressedSize is -1 when the entry header does not record it, which skips the ratio test.
	 * The ratio uses integer division. With the default of 20 and 1000 compressed bytes, 20999
	 * decompressed bytes pass (ratio 20) and 21000 fail (ratio 21).
	 */
	private static void checkSizeThresholds(ZipEntry zipEntry, long totalSizeEntry, long totalSizeArchive) {
		long compressedSize = zipEntry.getCompressedSize();
		if (compressedSize > 0 && totalSizeEntry / compressedSize > THRESHOLD_RATIO) {
			// ratio between compressed and uncompressed data is highly suspicious, looks
			// like a Zip Bomb Attack
			throw new UnzipFailedException("Ratio between compressed and uncompressed data is highly suspicious");
		}
		if (totalSizeArchive > THRESHOLD_SIZE) {
			// the uncompressed data size is too much for the application resource capacity
			throw new UnzipFailedException("The uncompressed data size is too much for the application resource capacity");
		}
	}

	private static void unzip(ByteArrayOutputStream byteArrayOutputStream, Path unzipTargetFolder, ZipEntry zipEntry)
			throws IOException {
		// Canonical paths resolve ".." and symbolic links before the prefix test. A name like
		// "../x" is refused, and so is an absolute name, which resolve returns unchanged.
		Path filePath = unzipTargetFolder.resolve(zipEntry.getName());

		// Is zip entry contained within the target path?
		if (!filePath.toFile().getCanonicalFile().toPath().startsWith(unzipTargetFolder.toFile().getCanonicalFile().toPath())) {
			throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
		}

		if (zipEntry.isDirectory()) {
			Files.createDirectories(filePath);
		} else {
			// Parent folders are created here because an archive need not contain entries for its
			// directories.
			Files.createDirectories(filePath.getParent());
			try (FileOutputStream fos = new FileOutputStream(filePath.toFile())) {
				byteArrayOutputStream.writeTo(fos);
			}
		}
	}

	/**
	 * check the archive sent is secured, is not a "Zip bomb attack"<br>
	 * <ul>
	 * <li>the decompressed ratio is checked, a UnzipFailedException is sent if the
	 * ratio is bigger than {@link#THRESHOLD_RATIO} || THRESHOLD_RATIO=20 per
	 * default
	 * <li>the decompressed size is checked, a UnzipFailedException is sent if the
	 * archive size is bigger than {@link#THRESHOLD_SIZE} || THRESHOLD_SIZE =
	 * 1000000000 per default
	 * <li>the entries number is checked, a UnzipFailedException is sent if the
	 * entries number is bigger than {@link#THRESHOLD_ENTRIES} ||
	 * THRESHOLD_ENTRIES=10000 per default
	 * </ul>
	 * You can change the values of {@link#THRESHOLD_RATIO}
	 * {@link#THRESHOLD_SIZE} {@link#THRESHOLD_ENTRIES} with the JAVA system
	 * variable :<br> -Dxdm.zip.thresholdRatio= <br> -Dxdm.zip.thresholdSize=
	 * <br> -Dxdm.zip.thresholdEntries=
	 * 
	 * @param zipfile
	 * @throws IOException
	 */
	private static void checkZipFileCompliance(ZipFile zipfile) throws IOException {
		// Every entry is decompressed in full just to measure it, so opening an archive costs one
		// complete read per charset tried.
		Enumeration<? extends ZipEntry> entries = zipfile.entries();

		long totalSizeArchive = 0;
		int totalEntryArchive = 0;

		while (entries.hasMoreElements()) {
			ZipEntry ze = entries.nextElement();
			int nBytes = -1;
			byte[] buffer = new byte[2048];
			long totalSizeEntry = 0;

			try (InputStream in = new BufferedInputStream(zipfile.getInputStream(ze))) {
				while ((nBytes = in.read(buffer)) > 0) {
					totalSizeEntry += nBytes;
					totalSizeArchive += nBytes;
					checkSizeThresholds(ze, totalSizeEntry, totalSizeArchive);
				}
			}

			checkSizeThresholds(ze, totalSizeEntry, totalSizeArchive);
			totalEntryArchive++;
			if (totalEntryArchive > THRESHOLD_ENTRIES) {
				// too many entries in this archive, can lead to inodes exhaustion of the system
				throw new UnzipFailedException("Too many entries in this archive, can lead to inodes exhaustion of the system");
			}

		}
	}

}
