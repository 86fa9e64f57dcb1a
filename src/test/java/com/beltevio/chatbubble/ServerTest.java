package com.beltevio.chatbubble;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;
import stubserver.StubTextDisplay;

/**
 * Loads the plug-in into the stand-in server as a server would, with Steve (op) and Alex joined.
 */
abstract class ServerTest {
    @TempDir
    File dataFolder;
    StubServer server;

    @BeforeEach
    void start() throws Exception {
        server = StubServer.load(new File("target/classes"), dataFolder);
        run("join Steve op", "join Alex");
    }

    /** Runs typed lines in the stand-in server and returns what they printed. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        return out.toString();
    }

    ChatBubble plugin() { return (ChatBubble) server.plugin; }
    Settings settings() { return plugin().getSettings(); }
    StubTextDisplay bubble(int index) { return server.bubbles().get(index); }
    String config() throws IOException { return Files.readString(new File(dataFolder, "config.yml").toPath()); }
}
