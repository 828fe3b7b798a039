package com.drarara.commons.util.tableexp.csv;

import com.drarara.commons.util.lang.StringUtils;

import java.io.IOException;
import java.nio.CharBuffer;

/**
 * A buffer (based on {@link CharBuffer} allowing to load some characters of an input source (InputStream, Reader,
 * String, ...) to be analyzed before consuming part of it . <br>
 * 
 */
public abstract class ReadAheadBuffer implements CharSequence
{
	private CharBuffer mBuffer;
	private boolean mEndOfSourceReached = false;

	private boolean mAvoidBufferCompactWhenPossible = false;

	private long mAbsolutePosition = 0;

	public ReadAheadBuffer(int pBufferCapacity)
	{
		mBuffer = CharBuffer.allocate(pBufferCapacity);
		// Flipping the freshly allocated buffer sets its limit to 0, so it starts with nothing
		// readable.
		mBuffer.flip();
	}

	/**
	 * Advanced : use an external char buffer.
	 */
	public ReadAheadBuffer(CharBuffer pBuffer)
	{
		// Used as given. Its position and limit are taken as the readable window, so it must
		// already be in read mode.
		mBuffer = pBuffer;
	}

	/**
	 * @param nbChar
	 *            number of characters to make available
	 * @return <code>true</code> if <code>nbChar</code> are available for read
	 */
	public boolean prepare(int nbChar)
	{
		// A request larger than the capacity could never be met, however much is read.
		if (nbChar > mBuffer.capacity())
		{
			throw new RuntimeException("Cannot prepare more than buffer capacity");
		}

		if (mBuffer.remaining() < nbChar)
		{
			if (this.mEndOfSourceReached)
			{
				return false;
			}
			else
			{
				int readPos = 0;

				if (this.mAvoidBufferCompactWhenPossible && (mBuffer.capacity() - mBuffer.position() < nbChar))
				{
					// check if buffer is full : not enough buffer, so advance position/limit in the buffer without
					// compact :
					// - Point on the query part of the buffer
					// - Set the position and the limit
					// to the next part in the buffer to read
					readPos = mBuffer.position();
					mBuffer.position(mBuffer.limit());
					mBuffer.limit(mBuffer.capacity());

				}
				else
				{
					// Moves unread characters to the start and switches to write mode, so position
					// equals the number already buffered.
					mBuffer.compact();
				}
				// Reads until nbChar characters lie beyond readPos or the source ends. A read
				// returning 0 just loops again.
				while (!mEndOfSourceReached && mBuffer.position() - readPos < nbChar)
				{
					try
					{
						int readCount = this.abstractReadFromSource(mBuffer);
						if (readCount == -1)
						{
							mEndOfSourceReached = true;
						}
					}
					catch (IOException e)
					{
						throw new RuntimeException(e);
					}
				}
				mBuffer.flip();

				// Back in read mode, position returns to readPos so characters that were unread
				// before remain readable.
				mBuffer.position(readPos);

				// Near the end of the source fewer than nbChar may be available. Whatever was
				// loaded stays readable.
				if (mBuffer.remaining() >= nbChar)
				{
					// Enough characters loaded
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		else
		{
			return true;
		}
	}

	// A function that is called by ReadAheadBuffer to load more char in the buffer.
	// It returns
	// - -1 : If end of source is reached
	// - the count of loaded character otherwise
	protected abstract int abstractReadFromSource(CharBuffer buffer) throws IOException;

	/**
	 * Consume a number of character in the transition buffer
	 * 
	 * @param pNbCharToConsume
	 * @return the actual consumed character. If consumed count is less than the required one because end of source is
	 *         reached.
	 */
	public int consume(int pNbCharToConsume)
	{
		int stillToConsume = pNbCharToConsume;

		while (stillToConsume != 0 && !allConsumed())
		{
			if (stillToConsume <= mBuffer.remaining())
			{
				mBuffer.position(mBuffer.position() + stillToConsume);
				stillToConsume = 0;
			}
			else
			{
				// Buffered characters count as consumed and are dropped, then the buffer is
				// refilled from the source.
				stillToConsume -= mBuffer.remaining();
				mBuffer.clear();
				try
				{
					int readCount = this.abstractReadFromSource(mBuffer);
					if (readCount == -1)
					{
						mEndOfSourceReached = true;
					}
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
				mBuffer.flip();
			}
		}

		// This can be less than requested at end of source. For example, consume(5) with 3 left
		// returns 3 and advances the absolute position by 3.
		int consumed = pNbCharToConsume - stillToConsume;

		mAbsolutePosition += consumed;

		return consumed;
	}

	private boolean allConsumed()
	{
		if (mBuffer.remaining() == 0)
		{
			if (this.mEndOfSourceReached)
			{
				return true;
			}
		}

		return false;
	}

	public long getAbsolutePosition()
	{
		return mAbsolutePosition;
	}

	public interface StopReadcondition
	{
		/**
		 * Evaluate condition for lookahead reading.
		 * 
		 * @param pPreviewReadBuffer
		 *            the buffer being read
		 * @return > 0 : number of characters to read before evaluating again, <= 0 : stop reading
		 */
		int evaluate(ReadAheadBuffer pPreviewReadBuffer);
	}

	public static class FindTokensCondition implements StopReadcondition
	{
		private String[] mTokens;

		public FindTokensCondition(String... tokens)
		{
			mTokens = tokens;
		}

		@Override
		public int evaluate(ReadAheadBuffer pPreviewReadBuffer)
		{
			for (int itoken = 0; itoken < mTokens.length; itoken++)
			{
				String token = mTokens[itoken];

				// A token longer than what is left before the end of the source is skipped, not
				// matched.
				if (pPreviewReadBuffer.prepare(token.length()))
				{
					if (token.equals(pPreviewReadBuffer.subSequence(0, token.length()).toString()))
					{
						// Returns minus the index of the first matching token, so index 0 gives 0,
						// which also stops. Tokens are tried in array order, so "\r\n" must come
						// before "\r" to be matched whole.
						return -itoken;
					}
				}
			}

			// none matched : continue reading
			return 1;
		}
	}

	// Default to string value
	@Override
	public String toString()
	{
		return mBuffer.toString();
	}

	// CharSequence Implementation
	@Override
	public final int length()
	{
		// Like CharBuffer, length and charAt are relative to the current read position.
		return mBuffer.length();
	}

	@Override
	public final char charAt(int pIndex)
	{
		return mBuffer.charAt(pIndex);
	}

	@Override
	public CharSequence subSequence(int pStart, int pEnd)
	{
		return mBuffer.subSequence(pStart, pEnd);
	}

	/**
	 * @return the non-positive value returned by the stop condition, or a positive one when the
	 *         source ended first
	 */
	public int readUntilCondition(Appendable pAppendable, StopReadcondition pStopReadcondition)
	{
		int cond = 0;
		while (true)
		{
			cond = pStopReadcondition.evaluate(this);

			if (cond > 0)
			{
				// Near the end of the source fewer than cond characters may be left: those are
				// read, then reading stops.
				boolean prepared = this.prepare(cond);
				int count = Math.min(cond, this.length());
				try
				{
					pAppendable.append(this.subSequence(0, count));
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
				this.consume(count);
				if (!prepared)
				{
					break;
				}
			}
			else
			{
				break;
			}
		}

		// The matching token is not consumed. It stays at the head of the buffer for the caller.
		return cond;
	}

	public boolean startsWith(CharSequence pSequence)
	{
		if (prepare(pSequence.length()))
		{
			return StringUtils.charSequenceEquals(this.subSequence(0, pSequence.length()), pSequence);
		}
		else
		{
			return false;
		}
	}

	public char consumeChar()
	{
		if (!prepare(1))
		{
			// Throws at end of source instead of returning a sentinel character.
			throw new RuntimeException("End of stream reached");
		}

		char charAt = this.charAt(0);

		this.consume(1);

		return charAt;
	}

}
