/* Stand-in wrapper script served by the local backend stand-in. The SDK joins the lines without separators, so no line comments. */
(function () {
    var cfg = #{cfg};
    window.adWrapper = { cfg: cfg, source: "backend stand-in" };
})();
