// Plain stand-ins for the browser globals that the compiled scripts read: the host page's part.
// setTimeout queues its callbacks in timers; runTimers(n) fires up to n of them in turn, waiting
// out each delay as a browser's event loop would.
var navigator = { userAgent: "Mozilla/5.0 (X11; Linux x86_64; rv:60.0) Gecko/20100101 Firefox/60.0",
                  appVersion: "5.0 (X11)", vendor: "", platform: "Linux x86_64" };
var timers = [];
var window = { navigator: navigator,
               setTimeout: function (f, ms) { f.delay = ms; timers.push(f); return timers.length; },
               clearTimeout: function (id) { timers[id - 1] = null; } };
function runTimers(max) {
  var n = 0;
  while (n < max && timers.some(function (f) { return f; })) {
    var i = timers.findIndex(function (f) { return f; }), f = timers[i];
    timers[i] = null;
    if (f.delay > 0) java.lang.Thread.sleep(f.delay);
    f(); n++;
  }
  return n;
}
// A 2D canvas context that records its drawing calls in calls.
function Context2D(canvas) {
  var self = this;
  this.canvas = canvas; this.calls = [];
  ["save", "restore", "beginPath", "closePath", "moveTo", "lineTo", "arc", "fill", "stroke",
   "clip", "translate", "fillRect", "strokeRect", "drawImage", "fillText"].forEach(function (name) {
    self[name] = function () { self.calls.push(name + "(" + Array.prototype.slice.call(arguments).join(",") + ")"); };
  });
}
Context2D.prototype.measureText = function (t) { return { width: 8 * String(t).length }; };
Context2D.prototype.getImageData = function (x, y, w, h) {
  var d = [];
  for (var i = 0; i < w * h * 4; i++) d.push(i % 4 == 3 ? 255 : 128);
  return { width: w, height: h, data: d };
};
Context2D.prototype.putImageData = function (img, x, y) { this.canvas.pixels = img.data; };
Context2D.prototype.createPattern = function (img, repeat) { return { image: img, repeat: repeat }; };
var document = { title: "",
                 createElement: function (tag) {
                   var c = { tagName: tag, width: 0, height: 0 };
                   c.getContext = function () { return c.context || (c.context = new Context2D(c)); };
                   return c;
                 } };
// Images load when the host says so: loadImages(w, h, failing) ends every pending request.
var images = [];
function Image() { images.push(this); }
function loadImages(w, h, failing) {
  images.splice(0).forEach(function (img) {
    if (failing && failing.test(img.src)) { img.onerror(); } else { img.width = w; img.height = h; img.onload(); }
  });
}
