package com.braravan.app.aptet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends ScreenTest {

    @Test
    public void freshInstallReachesMobileEntryPage() {
        assertEquals(MobileEntryPage.class, next(launch()).getClass());
    }
}
