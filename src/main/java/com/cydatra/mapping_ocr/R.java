package com.cydatra.mapping_ocr;

public final class R {

    private R() {
    }

}
