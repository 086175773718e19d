package com.example.clock_timing_calculations;

public final class R {
  private R() {}
}
