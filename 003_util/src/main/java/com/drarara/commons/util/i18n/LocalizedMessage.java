package com.drarara.commons.util.i18n;

import com.drarara.commons.util.lang.Assert;

import java.util.Locale;

/**
 * This is a specific {@link ILocalizedMessage} using {@link LocalizationSupport} to
 * retrieve the resource string and fill it with parameters 
 */
public class LocalizedMessage extends AbstractLocalizedMessage {

	private String mMessageId;
	private Object[] mMessageArgs;
	private LocalizationSupport mLocalizationSupport;
	
	protected LocalizedMessage(String pResourceBundleName, String pMessageID,Object... pMessageArgs) {
		// Loads the bundle through the class loader of the runtime class, so a subclass resolves
		// bundles from its own loader.
		this.internalInit(new LocalizationSupport(pResourceBundleName,getClass().getClassLoader()), pMessageID, pMessageArgs);
	}

	public LocalizedMessage(ClassLoader pClassLoader, String pResourceBundleName,String pMessageID, Object... pMessageArgs) {
		this.internalInit(new LocalizationSupport(pResourceBundleName,pClassLoader), pMessageID, pMessageArgs);
	}

	public LocalizedMessage(LocalizationSupport pLocalizationSupport,String pMessageID, Object... pMessageArgs) {
		this.internalInit(pLocalizationSupport, pMessageID, pMessageArgs);
	}

	/**
	 * Internal initialization of the fields.
	 * @param pLocalizationSupport the {@link LocalizationSupport} to use. Must be not <code>null</code>. Set the field {@link #mLocalizationSupport}
	 * @param pMessageID the message id to use. Must be not <code>null</code>. Set the {@link #mMessageId} field.
	 * @param pMessageArgs the arguments to use. Must be not <code>null</code>. Set the {@link #mMessageArgs} field.
	 */
	private void internalInit(LocalizationSupport pLocalizationSupport,String pMessageID, Object... pMessageArgs) {
		Assert.assertArgumentNotNull(pLocalizationSupport, "pLocalizationSupport");
		Assert.assertArgumentNotNull(pMessageID, "pMessageID");
		Assert.assertArgumentNotNull(pMessageArgs, "pMessageArgs");
		mLocalizationSupport = pLocalizationSupport;
		mMessageId = pMessageID;
		// The array is stored as passed, not copied; LocalizationSupport copies it before
		// localizing, so lookups leave it unchanged.
		mMessageArgs = pMessageArgs;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessage(Locale pLocale) {
		// Looked up on every call; a missing key yields the message ID itself.
		return mLocalizationSupport.getMessage(mMessageId, mMessageArgs, pLocale);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getMessageId() {
		return mMessageId;
	}


	public Object[] getMessageArgs() {
		// This is the stored array, so changes made by the caller show up in later messages.
		return mMessageArgs;
	}

}
