"""Stand-in for the console of the third-party package "jc", which is not served.

main(namespace) opens a small window that reads lines, runs them in the given namespace (the
scripting interpreter's globals) and prints their output and the values of expressions.
"""
import sys
import traceback
from codeop import compile_command
from java.awt import BorderLayout
from javax.swing import JFrame, JScrollPane, JTextArea, JTextField


class Console:
    """Window with an output pane and an input line; a block runs once it is complete."""

    def __init__(self, namespace):
        self.namespace = namespace
        self.lines = []
        self.output = JTextArea(20, 80, editable=False)
        self.input = JTextField(actionPerformed=self.onEnter)
        self.frame = JFrame("Python Console")
        self.frame.contentPane.add(JScrollPane(self.output), BorderLayout.CENTER)
        self.frame.contentPane.add(self.input, BorderLayout.SOUTH)
        self.frame.pack()
        self.frame.visible = True
        self.write("Python %s\n" % sys.version)

    def write(self, text):
        self.output.append(text)
        self.output.caretPosition = self.output.document.length

    def onEnter(self, event):
        line = self.input.text
        self.input.text = ""
        self.write((self.lines and "... " or ">>> ") + line + "\n")
        self.lines.append(line)
        self.push("\n".join(self.lines))

    def push(self, source):
        """Runs source when it is a complete statement; keeps the lines while it is not."""
        out, err = sys.stdout, sys.stderr
        sys.stdout = sys.stderr = self
        try:
            try:
                code = compile_command(source, "<console>", "single")
                if code is None:
                    return
                self.lines = []
                exec code in self.namespace
            except:
                self.lines = []
                traceback.print_exc(file=self)
        finally:
            sys.stdout, sys.stderr = out, err


def main(namespace):
    """Opens a console running its lines in namespace."""
    return Console(namespace)
