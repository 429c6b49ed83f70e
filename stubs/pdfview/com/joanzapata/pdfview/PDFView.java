// Stand-in for AndroidPdfViewer (com.joanzapata.pdfview): renders nothing, only shows which file is loaded.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class PDFView extends TextView {
    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int page;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.page = page;
            return this;
        }

        /** Shows a placeholder naming the file and page instead of the rendered document. */
        public void load() {
            setText(file.getName() + " (" + (page + 1) + ")");
        }
    }
}
