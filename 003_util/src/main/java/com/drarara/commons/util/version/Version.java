package com.drarara.commons.util.version;

import com.drarara.commons.util.lang.Assert;
import com.drarara.commons.util.lang.ObjectUtils;
import com.drarara.commons.util.lang.StringUtils;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * A semantic version class.
 */
public class Version implements Comparable<Version>, Serializable {

	public enum Element {
		MAJOR, MINOR, MICRO
	}

	private static final String SEP = ".";
	private final int major;
	private final int minor;
	private final int micro;
	private final String qualifier;

	public Version(int major, int minor, int micro, String qualifier) {
		Assert.assertArgumentPositive(major, "major");
		Assert.assertArgumentPositive(minor, "minor");
		Assert.assertArgumentPositive(micro, "micro");
		Assert.assertArgumentNotNull(qualifier, "qualifier");
		// The qualifier may hold only letters, digits, '_' and '-'. An empty qualifier is allowed
		// and means none.
		for (char qualifierChar : qualifier.toCharArray()) {
			if (('A' <= qualifierChar && qualifierChar <= 'Z') || ('a' <= qualifierChar && qualifierChar <= 'z')
					|| ('0' <= qualifierChar && qualifierChar <= '9') || (qualifierChar == '_') || (qualifierChar == '-')) {
			} else {
				throw new IllegalArgumentException("Invalid qualifier character '" + qualifierChar
						+ "'. Characters authorized are A-Z, a-z, 0-9, '_' and '-'");
			}
		}
		if (qualifier.contains(SEP)) {
			throw new IllegalArgumentException(
					"Qualifier should not contain the version separator character: '" + SEP + "'");
		}

		if (qualifier.contains(" ")) {
			throw new IllegalArgumentException(
					"Qualifier should not contain the version separator character: '" + SEP + "'");
		}

		this.major = major;
		this.minor = minor;
		this.micro = micro;
		this.qualifier = qualifier;
	}

	public Version(int pMajor, int pMinor, int pMicro) {
		this(pMajor, pMinor, pMicro, "");
	}

	/**
	 * Constructs a version with major and minor only
	 *
	 * @param major the major element
	 * @param minor the minor element
	 */
	public Version(int major, int minor) {
		this(major, minor, 0, "");
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getMicro() {
		return micro;
	}

	public String getQualifier() {
		return qualifier;
	}

	/**
	 * Parses a version number from a specified a string.
	 */
	public static Version parseVersion(@Nonnull String pVersion) {
		// Missing parts default to 0 and "". For example, "1.2" gives 1.2.0 and "1.2.3.beta" gives
		// qualifier "beta". More than four parts are rejected.
		String[] splittedstr = StringUtils.split(pVersion, SEP);
		if (splittedstr.length > 4) {
			throw new IllegalArgumentException("Invalid Version " + pVersion);
		}
		try {
			int major = 0;
			int minor = 0;
			int micro = 0;
			String qualifier = "";
			if (splittedstr.length > 0) {
				major = Integer.parseInt(splittedstr[0].trim());
			}
			if (splittedstr.length > 1) {
				minor = Integer.parseInt(splittedstr[1].trim());
			}
			if (splittedstr.length > 2) {
				micro = Integer.parseInt(splittedstr[2].trim());
			}
			if (splittedstr.length > 3) {
				qualifier = splittedstr[3].trim();
			}
			return new Version(major, minor, micro, qualifier);
		} catch (NumberFormatException e) {
			// A non-numeric major, minor or micro part is reported as IllegalArgumentException,
			// with the parse error as its cause.
			throw new IllegalArgumentException("Invalid version " + pVersion, e);
		}
	}

	@Override
	public int hashCode() {
		// The hash uses the same four fields as equals, so equal versions get equal hashes.
		final int prime = 31;
		int result = 1;
		result = prime * result + micro;
		result = prime * result + major;
		result = prime * result + minor;
		result = prime * result + qualifier.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain Version.
		if (getClass() != obj.getClass())
			return false;
		Version other = (Version) obj;
		if (micro != other.micro)
			return false;

		if (major != other.major)
			return false;
		if (minor != other.minor)
			return false;

		return qualifier.equals(other.qualifier);
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(this.major).append(SEP).append(this.minor).append(SEP).append(this.micro);
		// An empty qualifier is left out, so "1.2" parses and prints as "1.2.0".
		if (!qualifier.isEmpty()) {
			strBuilder.append(SEP).append(qualifier);
		}
		return strBuilder.toString();
	}

	/**
	 * Major, minor and micro are compared first, then the qualifier by case-sensitive String
	 * order. An empty qualifier sorts first, so 1.0.0 is lower than 1.0.0.beta.
	 */
	@Override
	public int compareTo(Version pO) {
		if (this.major != pO.major) {
			return this.major - pO.major;
		}
		if (this.minor != pO.minor) {
			return this.minor - pO.minor;
		}
		if (this.micro != pO.micro) {
			return this.micro - pO.micro;
		}

		return qualifier.compareTo(pO.qualifier);
	}

	/**
	 * Increments the version at the specified level (major, minor or micro). The
	 * qualifier is ignored.
	 * 
	 * @param pElementToIncrement the element to increment
	 * @return the incremented version
	 */
	public Version increment(Element pElementToIncrement) {
		// Lower parts reset to zero and the qualifier is dropped. For example, 2.3.4.rc
		// incremented at MINOR gives 2.4.0.
		int nextMajor = 0;
		int nextMinor = 0;
		int nextMicro = 0;
		switch (pElementToIncrement) {
		case MAJOR:
			nextMajor = getMajor() + 1;
			nextMinor = 0;
			nextMicro = 0;
			break;
		case MINOR:
			nextMajor = getMajor();
			nextMinor = getMinor() + 1;
			nextMicro = 0;
			break;
		case MICRO:
			nextMajor = getMajor();
			nextMinor = getMinor();
			nextMicro = getMicro() + 1;
			break;
		default:
			break;
		}
		return new Version(nextMajor, nextMinor, nextMicro);
	}

	/**
	 * Compares for equality this object and another Version object up to the minor element.
	 *
	 * @param otherVersion the Version object to compare with this
	 */
	public boolean equalsUpToMinor(Version otherVersion) {
		// Micro and qualifier are ignored, so 1.2.0 and 1.2.9.x count as equal here.
		if (ObjectUtils.nullSafeEquals(this.getMajor(), otherVersion.getMajor()) &&
				ObjectUtils.nullSafeEquals(this.getMinor(), otherVersion.getMinor())) {
			return true;
		}
		return false;
	}

	/**
	 * Compares for 'lower than' equality this object and another Version object.
	 *
	 * @param otherVersion the Version object to compare with this
	 */
	public boolean isLowerThan(Version otherVersion) {
		if (this.compareTo(otherVersion) < 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares for 'higher than' equality this object and another Version object.
	 *
	 * @param otherVersion the Version object to compare with this
	 */
	public boolean isHigherThan(Version otherVersion) {
		if (this.compareTo(otherVersion) > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * These copy methods return a new Version, and each one runs the full constructor validation.
	 */
	public Version major(int major) {
		return new Version(major, getMinor(), getMicro(), getQualifier());
	}
	
	public Version minor(int minor) {
		return new Version(getMajor(), minor, getMicro(), getQualifier());
	}
	
	public Version micro(int micro) {
		return new Version(getMajor(), getMinor(), micro, getQualifier());
	}
	
	public Version qualifier(String qualifier) {
		return new Version(getMajor(), getMinor(), getMicro(), qualifier);
	}
	


}
