package com.torsavel.mobile.utils;

import android.util.Log;

public class SpsParser {

    /**
     * The type Bit reader.
     */
    static class BitReader {
        /**
         * Bit offset from the start of the data; bit 0 is the most significant bit of byte 0.
         */
        int bitPos;

        /**
         * Instantiates a new Bit reader.
         */
        BitReader() {
            bitPos = 0;
        }
    }

    /**
     * @param mData          binary data
     * @param mVideoRes      output: width and height
     * @param mVideoCropRes  output: crop offsets left, right, top, bottom
     * @param mVideoInfos    output: coded width, height, cropped width, height, frame rate
     * @return 7 for a parsed sps, the nal unit type of another nal, 0 if none found, -1 on error
     */
    public static int parseSps(byte[] mData, int[] mVideoRes, int[] mVideoCropRes, int[] mVideoInfos) {
        try {
            // Any exception, such as reading past the end of truncated data or dividing by a zero
            // tick count, turns into -1.
            return parseSpsFields(mData, 0, mVideoRes, mVideoCropRes, mVideoInfos);
        } catch (Exception e) {
            if (Log.isLoggable("analyzeSps", Log.VERBOSE)) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    /**
     * @param mSize  size of bits
     * @param mData  data
     * @param mReade BitReader
     * @return int result
     */
    private static int readBits(int mSize, byte[] mData, BitReader mReade) {
        int mResult = 0;
        int mIdx = 0;
        // Reads the most significant bit first and advances bitPos; for example the first 3 bits
        // of 0xA0 are 101, giving 5. A 32-bit read with the top bit set comes back negative.
        // Reading past the array throws.
        while (mIdx < mSize) {
            mResult <<= 1;
            int mCurBitPos = mReade.bitPos / 8;
            int mTempData = mData[mCurBitPos] & 0xff;
            int mOffset = mReade.bitPos % 8;
            int mCalcResult = mTempData & (0x80 >> mOffset);
            if (mCalcResult != 0) {
                mResult++;
            }

            ++mReade.bitPos;
            mIdx++;
        }
        return mResult;
    }

    /**
     * @param mData  data
     * @param mIndex start pos in array
     * @return start code length: 4 or 3, or 0 if there is none
     */
    private static int findStartCodeLength(byte[] mData, int mIndex) {
        // The 4-byte code 00 00 00 01 is tried before 00 00 01. Both need at least one byte after
        // the code, so a start code at the very end of the buffer is not found.
        if (mIndex + 4 < mData.length && mData[mIndex + 0] == 0
                && mData[mIndex + 1] == 0 && mData[mIndex + 2] == 0
                && mData[mIndex + 3] == 1) {
            return 4;
        } else if (mIndex + 3 < mData.length && mData[mIndex + 0] == 0
                && mData[mIndex + 1] == 0 && mData[mIndex + 2] == 1) {
            return 3;
        }

        return 0;
    }

    /**
     * @param mData   data
     * @param mDataLen data length
     * @param mReader  BitReader
     * @return int value
     */
    private static int readSignedGolomb(byte[] mData, int mDataLen,
                                        BitReader mReader) {
        int codeNum = readUnsignedGolomb(mData, mDataLen, mReader);
        // Maps code numbers 0, 1, 2, 3, 4 to 0, 1, -1, 2, -2.
        int result = (int) Math.ceil(((float) codeNum / 2.0f));

        if (codeNum % 2 == 0)
            result = -result;

        return result;
    }

    /**
     * parse sps fields, contains start code, sometimes, have pps
     *
     * @param mData         data array
     * @param mIndex        index to start, from 0
     * @param mResolution   output: width and height
     * @param mCutResolution output: crop offsets left, right, top, bottom
     * @param mVideoInfos   output: coded width, height, cropped width, height, frame rate
     * @return 7 for a parsed sps, the nal unit type of another nal, otherwise 0
     */
    private static int parseSpsFields(byte[] mData, int mIndex, int[] mResolution,
                                      int[] mCutResolution, int[] mVideoInfos) {
        int mIndexLen = findStartCodeLength(mData, mIndex);
        mIndex += mIndexLen;
        int mNaluUnitType = 0;
        // The low 5 bits of the NAL header give the type; without a start code the type stays 0.
        if (mIndexLen != 0) {
            mNaluUnitType = mData[mIndex] & 0x1f;
        }

        // Units other than SPS return their type without touching any output array.
        if (mNaluUnitType != 7) {
            return mNaluUnitType;
        }

        // usually, handle sps only
        int end = 0;
        int i = mIndex;
        boolean bDone = false;
        // The SPS ends at the byte before the next start code. With no following start code the
        // SPS is not parsed and 0 is returned.
        for (/* NOP */; i < mData.length; i++) {
            int mIterLen = findStartCodeLength(mData, i);
            if (mIterLen > 0) {
                end = i - 1;
                bDone = true;
                break;
            }
        }

        if (!bDone)
            return 0;

        // real sps data here
        BitReader mReader = new BitReader();
        // The copy runs from the NAL header byte through the last SPS byte, so bit reading starts
        // at the header. Each emulation prevention byte (the 03 of 00 00 03) is left out.
        int mLen = end - mIndex + 1;
        byte[] mTempData = new byte[mLen];
        int zeros = 0;
        mLen = 0;
        for (i = mIndex; i <= end; i++) {
            if (zeros >= 2 && mData[i] == 3) {
                zeros = 0;
                continue;
            }
            zeros = mData[i] == 0 ? zeros + 1 : 0;
            mTempData[mLen++] = mData[i];
        }

        int forbiddenZeroBit = readBits(1, mTempData, mReader);
        int nalRefIdx = readBits(2, mTempData, mReader);
        int nalUnitType = readBits(5, mTempData, mReader);
        int profile = 0;

        // These bits come from the same header byte checked above, so the type is 7 here.
        if (nalUnitType == 7) {
            profile = readBits(8, mTempData, mReader);
            int constraint0Flags = readBits(1, mTempData, mReader);
            int constraint1Flags = readBits(1, mTempData, mReader);
            int constraint2Flags = readBits(1, mTempData, mReader);
            int constraint3Flags = readBits(1, mTempData, mReader);
            int reservedZero1Bits = readBits(4, mTempData, mReader);

            int levelIdc = readBits(8, mTempData, mReader);
            int spsID = readUnsignedGolomb(mTempData, mLen, mReader);

            // chroma_format_idc is 1 (4:2:0) when the profile does not carry it.
            int chromaFormatIdc = 1;
            if (profile == 100 || profile == 110 || profile == 122
                    || profile == 144 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138
                    || profile == 139 || profile == 134 || profile == 135) {
                // chroma format idc 1
                chromaFormatIdc = readUnsignedGolomb(mTempData, mLen,
                        mReader);
                if (chromaFormatIdc == 3) { // separate color plane flag 1
                    readBits(1, mTempData, mReader);
                }

                int boc = readUnsignedGolomb(mTempData, mLen, mReader); //bit depth 2
                boc = readUnsignedGolomb(mTempData, mLen, mReader); //bit depth 3

                readBits(1, mTempData, mReader); // qpprime_y_zero_transform_bypass_flag

                int seqScalingMatrxPresentFlag = readBits(1, mTempData, mReader);
                int[] seqScalingListPresentFlag = new int[12];
                if (seqScalingMatrxPresentFlag > 0) {
                    for (i = 0; i < (chromaFormatIdc != 3 ? 8 : 12); i++) {
                        seqScalingListPresentFlag[i] = readBits(1, mTempData, mReader);
                        if (seqScalingListPresentFlag[i] > 0) {
                            // scaling_list(): 16 or 64 delta_scale values, none after a next scale of 0
                            int lastScale = 8;
                            int nextScale = 8;
                            for (int j = 0; j < (i < 6 ? 16 : 64); j++) {
                                if (nextScale != 0) {
                                    nextScale = (lastScale + readSignedGolomb(mTempData, mLen, mReader) + 256) % 256;
                                }
                                lastScale = nextScale == 0 ? lastScale : nextScale;
                            }
                        }
                    }
                }
            }

            int log2MaxFramenumMinus4 = readUnsignedGolomb(mTempData, mLen,
                    mReader);
            int picOrderCountType = readUnsignedGolomb(mTempData, mLen, mReader);
            if (picOrderCountType == 0) {
                int log2MaxPOCLsbMinus4 = readUnsignedGolomb(mTempData, mLen, mReader);
            } else if (picOrderCountType == 1) {
                readBits(1, mTempData, mReader); // delta_pic_order_always_zero_flag
                int offsetForNonrefPic = readSignedGolomb(mTempData, mLen, mReader);
                int offsetForTopToBottomField = readSignedGolomb(mTempData, mLen, mReader);
                int numRefFramesInPicOrderCntCycle = readUnsignedGolomb(mTempData, mLen, mReader);
                // The count is range-checked before allocation, so a corrupt value cannot request
                // a huge array.
                if (numRefFramesInPicOrderCntCycle < 0 || numRefFramesInPicOrderCntCycle > 255) {
                    throw new IllegalArgumentException("num_ref_frames_in_pic_order_cnt_cycle out of range: "
                            + numRefFramesInPicOrderCntCycle);
                }
                int[] offsetForRefFrame = new int[numRefFramesInPicOrderCntCycle];
                for (i = 0; i < numRefFramesInPicOrderCntCycle; i++) {
                    offsetForRefFrame[i] = readSignedGolomb(mTempData, mLen, mReader);
                }
            }

            int numRefFrames = readUnsignedGolomb(mTempData, mLen, mReader);
            readBits(1, mTempData, mReader); // gaps_in_frame_num_value_allowed_flag
            int picWidthInMbsMinus1 = readUnsignedGolomb(mTempData, mLen, mReader);
            int picHeightInMapUnitsMinus1 = readUnsignedGolomb(mTempData, mLen, mReader);
            int frameMbsOnlyFlag = readBits(1, mTempData, mReader);

            // Macroblocks are 16 wide; for example picWidthInMbsMinus1 = 119 gives 1920 and
            // picHeightInMapUnitsMinus1 = 67 gives 1088 (map units are field pairs, twice as
            // high, when frameMbsOnlyFlag is 0).
            int mPicWidth = ((picWidthInMbsMinus1 + 1) * 16);
            int mPicHeight = ((2 - frameMbsOnlyFlag) * (picHeightInMapUnitsMinus1 + 1) * 16);
            mResolution[0] = mPicWidth;
            mResolution[1] = mPicHeight;

            // Each mVideoInfos slot is filled only when the array is long enough, and null is
            // allowed. mResolution needs at least 2 slots.
            if (mVideoInfos != null && mVideoInfos.length > 1) {
                mVideoInfos[0] = mPicWidth;
                mVideoInfos[1] = mPicHeight;
            }

            // each field: left, right, top, bottom
            for (i = 0; i < 4; i++) {
                // Crop outputs are zeroed first, so a stream without cropping reports 0.
                // mCutResolution needs at least 4 slots or this throws and the call returns -1.
                mCutResolution[i] = 0;
            }

            if (0 == frameMbsOnlyFlag) {
                readBits(1, mTempData, mReader); // mb_adaptive_frame_field_flag
            }

            readBits(1, mTempData, mReader); // direct_8x8_inference_flag

            int frameCroppingFlag = readBits(1, mTempData, mReader);
            if (frameCroppingFlag > 0) {
                int frameCroppingLeftOffset = readUnsignedGolomb(mTempData, mLen, mReader);
                int frameCroppingRightOffset = readUnsignedGolomb(mTempData, mLen, mReader);
                int frameCropTopOffset = readUnsignedGolomb(mTempData, mLen, mReader);
                int frameCropBottomOffset = readUnsignedGolomb(mTempData, mLen, mReader);

                if (mCutResolution.length > 3) {
                    // Stored offsets are doubled, so an offset of 4 is reported as 8.
                    mCutResolution[0] = (frameCroppingLeftOffset << 1);
                    mCutResolution[1] = (frameCroppingRightOffset << 1);
                    mCutResolution[2] = (frameCropTopOffset << 1);
                    mCutResolution[3] = (frameCropBottomOffset << 1);
                }

                int mCropXUnit;
                int mCropYUnit;
                if (0 != chromaFormatIdc) {
                    if (1 == chromaFormatIdc) { // YUV420
                        mCropXUnit = 2;
                        mCropYUnit = 2 * (2 - frameMbsOnlyFlag);
                    } else if (2 == chromaFormatIdc) { // YUV422
                        mCropXUnit = 2;
                        mCropYUnit = 2 - frameMbsOnlyFlag;
                    } else { // YUV444
                        mCropXUnit = 1;
                        mCropYUnit = 2 - frameMbsOnlyFlag;
                    }
                } else { // monochrome
                    mCropXUnit = 1;
                    mCropYUnit = 2 - frameMbsOnlyFlag;
                }

                // For example, with 4:2:0, frame-only coding and a bottom offset of 4, the Y crop
                // unit is 2, giving 1088 - 8 = 1080.
                mPicWidth -= (mCropXUnit * (frameCroppingLeftOffset + frameCroppingRightOffset));
                mPicHeight -= (mCropYUnit * (frameCropTopOffset + frameCropBottomOffset));

                if (mVideoInfos != null && mVideoInfos.length > 3) {
                    mVideoInfos[2] = mPicWidth;
                    mVideoInfos[3] = mPicHeight;
                }

                // align width to 16 and height to 2
                mPicWidth -= (mPicWidth % 16);
                mPicHeight -= (mPicHeight % 2);
                // The aligned size replaces the coded size only when cropping is present; a
                // cropped width of 1366 becomes 1360. mVideoInfos[2..3] are likewise set only in
                // that case.
                mResolution[0] = mPicWidth;
                mResolution[1] = mPicHeight;
            }

            // VUI parameters
            int vuiParametersPresentFlag = readBits(1, mTempData, mReader);
            if (vuiParametersPresentFlag > 0) {
                // Aspect Ratio
                int aspectRatioInfoPresentFlag = readBits(1, mTempData, mReader);
                if (aspectRatioInfoPresentFlag > 0) {
                    int aspectRatioIdc = readBits(8, mTempData, mReader);
                    if (aspectRatioIdc == 255) {
                        readBits(16, mTempData, mReader); // sar_width
                        readBits(16, mTempData, mReader); // sar_height
                    }
                }

                // Sub Parameters
                int overScanInfoPresentFlag = readBits(1, mTempData, mReader);
                if (overScanInfoPresentFlag > 0) {
                    readBits(1, mTempData, mReader); // overscan_appropriate_flag
                }

                int videoSignalInfoPresentFlag = readBits(1, mTempData, mReader);
                if (videoSignalInfoPresentFlag > 0) {
                    readBits(3, mTempData, mReader); // video_format
                    readBits(1, mTempData, mReader); // video_full_range_flag

                    int colorDescriptionPresentFlag = readBits(1, mTempData, mReader);
                    if (colorDescriptionPresentFlag > 0) {
                        readBits(8, mTempData, mReader); // colour_primaries
                        readBits(8, mTempData, mReader); // transfer_characteristics
                        readBits(8, mTempData, mReader); // matrix_coefficients
                    }
                }

                int chromaLocInfoPresentFlag = readBits(1, mTempData, mReader);

                if (chromaLocInfoPresentFlag > 0) {
                    readUnsignedGolomb(mTempData, mLen, mReader); // chroma_sample_loc_type_top_field
                    readUnsignedGolomb(mTempData, mLen, mReader); // chroma_sample_loc_type_bottom_field
                }

                // Timing Parmaters
                int timingInfoPresentFlag = readBits(1, mTempData, mReader);
                if (timingInfoPresentFlag > 0) {
                    int numUnitsInTick = readBits(32, mTempData, mReader);
                    int timeScale = readBits(32, mTempData, mReader);
                    int fixedRateFlag = readBits(1, mTempData, mReader);

                    // The frame rate is integer timeScale / numUnitsInTick, halved whatever
                    // fixed_frame_rate_flag says (a tick is a field); for example 60000 / 1001 = 59,
                    // then 29.
                    int mFrameRate = timeScale / numUnitsInTick;
                    mFrameRate /= 2;

                    if (mVideoInfos != null && mVideoInfos.length > 4) {
                        mVideoInfos[4] = mFrameRate;
                    }
                }
            }

            return nalUnitType;
        }

        return 0;
    }

    /**
     * @param mData  data array
     * @param mLen   length
     * @param mReader reader
     * @return int value
     */
    private static int readUnsignedGolomb(byte[] mData, int mLen, BitReader mReader) {
        // check leading 0 bits
        int i = 0;
        int mNum0Cnt = 0;
        // The leading-zero count is bounded by the data length. If only zeros remain, the suffix
        // read then runs past the array and throws.
        while (mReader.bitPos < mLen * 8) {
            int mIdx = mReader.bitPos / 8;
            int mTempData = mData[mIdx] & 0xff;
            int mOffset = (0x80 >> (mReader.bitPos % 8)) & mTempData;
            if (mOffset != 0) {
                break;
            }

            mNum0Cnt++;
            mReader.bitPos++;
        }

        ++mReader.bitPos; // skip the terminating '1' bit

        // read lsb bits
        int mResult = 0;
        for (i = 0; i < mNum0Cnt; i++) {
            mResult <<= 1;
            int mIdx = mReader.bitPos / 8;
            int mTempData = mData[mIdx] & 0xff;
            if ((mTempData & (0x80 >> (mReader.bitPos % 8))) != 0) {
                mResult++;
            }

            ++mReader.bitPos;
        }

        // The value is 2^n - 1 plus the n bits after the '1', where n is the number of leading
        // zeros. For example 00101 gives n = 2 and suffix 01, so 3 + 1 = 4; a lone 1 gives 0.
        return ((1 << mNum0Cnt) - 1 + mResult);
    }
}
