package com.velnenor.moviecreator.rmm.logdog;

public final class R {
}
