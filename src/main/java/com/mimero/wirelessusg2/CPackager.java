package com.mimero.wirelessusg2;

public class CPackager
{

	public boolean InitPackager()
	{
		return InitPackager((byte) CPackager.enumPackageMode.PACKAGE_GENERAL);
	}

	/**
	 * Only the general mode is set up. Any other value trips the assertion when assertions are
	 * enabled; otherwise the call returns false with that mode already stored.
	 */
	public boolean InitPackager(byte pkMode)
	{
		m_PackageMode = pkMode;
		switch (m_PackageMode)
		{
			case CPackager.enumPackageMode.PACKAGE_GENERAL:
				InitPkg_General();
				return true;
			default:
				assert (false);
				break;
		}
		return false;

	}

	public boolean Package(byte[] pucPack, LONG_NUM ulPackLen)
	{
		switch (m_PackageMode)
		{
			case CPackager.enumPackageMode.PACKAGE_GENERAL:
				return this.Package_General(pucPack, ulPackLen.ulLength);

			default:
				break;
		}
		return false;


	}

	/**
	 * Returns the live array, not a copy, so later Package calls overwrite its rows. The size
	 * comes back through ulLength.
	 */
	byte[] GetRawBytes(LONG_NUM ulLength)
	{
		ulLength.ulLength = m_ulRawImageSize;
		return m_pRawImg;
	}

	byte[] m_pRawImg = new byte[64 * 1024];

	public interface enumPackageMode
	{
		int PACKAGE_GENERAL = 0;
		int PACKAGE_256LINE = 1;
		int PACKAGE_256LINE_FAKE = 2;
	}

	;
	protected byte m_PackageMode;
	protected void InitPkg_General()
	{
		if (m_pRawImg != null)
		{
			m_pRawImg = null;
		}
		if (m_pStreamBuf != null)
		{
			m_pStreamBuf = null;
		}
		// 512 bytes per line times 128 lines gives 65536 bytes, and the stream buffer is twice
		// that, 131072.
		m_ulRawImageSize = 512 * 128;
		m_pRawImg = new byte[(int) m_ulRawImageSize];
		m_nStreamLen = 0;
		m_pStreamBuf = new byte[(int) m_ulRawImageSize * 2];
		m_nNeedFrame = 0;
		m_nNeedLine = 0;


	}

	boolean Package_General(byte[] pucPack, long ulPackLen)
	{

		boolean bRet = false;
		// A chunk that would bring the buffer to 131072 bytes or more is dropped whole and false
		// is returned, leaving earlier buffered bytes as they were.
		if (m_nStreamLen + ulPackLen >= 2 * m_ulRawImageSize)
		{
			return false;
		}
		assert (m_nStreamLen + ulPackLen < 2 * m_ulRawImageSize);
		{
			System.arraycopy(pucPack, 0, m_pStreamBuf, m_nStreamLen, (int) ulPackLen);
			m_nStreamLen += ulPackLen;
		}


		while (m_nStreamLen >= 527 - 2)
		{
			int i = 0;
			// Look for the 5A A5 FF 00 5A A5 FF 00 sync header and move it to the start of the buffer
			for (i = 0; i <= m_nStreamLen - (6 + 1 + 1); i++)
			{
				if (m_pStreamBuf[i + 0] == (byte) 0x5A)
				{
					if (m_pStreamBuf[i + 1] == (byte) 0xA5)
					{
						if (m_pStreamBuf[i + 2] == (byte) 0xFF)
						{
							if (m_pStreamBuf[i + 3] == (byte) 0x00)
							{
								if (m_pStreamBuf[i + 4] == (byte) 0x5A)
								{
									if (m_pStreamBuf[i + 5] == (byte) 0xA5)
									{
										if (m_pStreamBuf[i + 6] == (byte) 0xFF)
										{
											if (m_pStreamBuf[i + 7] == (byte) 0x00)
											{
												if (i > 0)
												{
													for (int nIndex = 0; nIndex < m_nStreamLen - i; nIndex++)
													{
														m_pStreamBuf[nIndex] = m_pStreamBuf[i + nIndex];
													}
													m_nStreamLen -= i;
													i = 0;
												}

												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// When no header is found, the scan ends with i = m_nStreamLen - 7. Only the last 7
			// bytes, which may begin a split header, are kept, and the call waits for more data.
			if (i >= m_nStreamLen - (6 + 1 + 1))
			{
				System.arraycopy(m_pStreamBuf, i, tmpBuffers, 0, m_nStreamLen - i);

				System.arraycopy(tmpBuffers, 0, m_pStreamBuf, 0, m_nStreamLen - i);

				m_nStreamLen -= i;
				break;
			}
			if (m_nStreamLen >= 527 - 2)
			{
				// Offsets 8 and 9 from the header start hold the frame and line numbers, read as
				// unsigned values.
				int nCurFrame = m_pStreamBuf[6 + 1 + 1] & 255;
				int nCurLine = m_pStreamBuf[6 + 1 + 1 + 1] & 255;
				if (m_nNeedFrame != nCurFrame || m_nNeedLine != nCurLine)
				{
					m_nNeedFrame = nCurFrame;
					m_nNeedLine = 0;
				}
				if (m_nNeedFrame == nCurFrame && m_nNeedLine == nCurLine)
				{
					assert (m_nNeedLine < 128);
					System.arraycopy(m_pStreamBuf, 8 + 1 + 1, m_pRawImg, m_nNeedLine * 512, 512);

					// Each record consumes 525 bytes, and the remaining bytes slide to the front
					// through tmpBuffers.
					i = 525;
					assert (m_nStreamLen < 131072);
					if (m_nStreamLen >= i)
					{
						System.arraycopy(m_pStreamBuf, i, tmpBuffers, 0, m_nStreamLen - i);
						System.arraycopy(tmpBuffers, 0, m_pStreamBuf, 0, m_nStreamLen - i);
						m_nStreamLen -= i;
					}
					m_nNeedLine++;
					if (m_nNeedLine >= 128)
					{
						m_nNeedFrame++;
						m_nNeedLine = 0;
						bRet = true;
						break;
					}

				}
				else
				{
					i = 525;
					if (m_nStreamLen >= i)
					{
						System.arraycopy(m_pStreamBuf, i, tmpBuffers, 0, m_nStreamLen - i);
						System.arraycopy(tmpBuffers, 0, m_pStreamBuf, 0, m_nStreamLen - i);
						m_nStreamLen -= i;
					}
				}
			}

		}

		return bRet;
	}

	byte[] m_pStreamBuf = new byte[134400];
	int m_nNeedFrame = 0;
	int m_nNeedLine = 0;

	byte[] tmpBuffers = new byte[131072];

	long m_ulRawImageSize = 0;
	int m_nStreamLen = 0;

};
