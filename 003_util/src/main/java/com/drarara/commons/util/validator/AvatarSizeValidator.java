package com.drarara.commons.util.validator;

import com.drarara.commons.util.exceptions.AvatarSizeException;

import java.util.Objects;

public class AvatarSizeValidator {

	/**
	 * Hidden constructor
	 */
	private AvatarSizeValidator() {
	}

	/**
	 * 1 * 1024 * 1024 = 1,048,576 bytes.
	 */
	private static final int MAX_AVATAR_UPLOAD_SIZE_IN_BYTES = 1 * 1024 * 1024;

	public static final String AVATAR_SIZE_ERROR_MESSAGE = "Avatar image size exceeds the maximum allowed size of "
			+ MAX_AVATAR_UPLOAD_SIZE_IN_BYTES + " bytes";

	/**
	 * Validates the avatar image by its size.
	 * 
	 * @param imageByteArray of the new avatar
	 */
	public static void checkAvatarUploadSize(byte[] imageByteArray) {
		// A null array passes without error, and an array of exactly the maximum size is accepted.
		if (Objects.nonNull(imageByteArray) && (imageByteArray.length > MAX_AVATAR_UPLOAD_SIZE_IN_BYTES)) {
			throw new AvatarSizeException(AVATAR_SIZE_ERROR_MESSAGE);
		}
	}

}
